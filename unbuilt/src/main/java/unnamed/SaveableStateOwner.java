/*
 * Adapts a BackingRegistry into both a saveable registry and a state registry owner. The four
 * registry methods forward to owner. getLifecycle and getSavedStateRegistry create a
 * LifecycleTracker and a SavedStateController on first use and reuse them afterwards. The
 * constructor restores a controller when owner holds a Bundle under the saved-state key, then
 * registers a ContextHolder provider under that same key.
 */
package unnamed;

import android.os.Bundle;

import java.util.Map;

public final class SaveableStateOwner implements SaveableRegistry, StateRegistryOwner {
   public final BackingRegistry owner;
   public LifecycleTracker lifecycleRegistry;
   public SavedStateController savedStateController;

   public SaveableStateOwner(BackingRegistry owner) {
      this.owner = owner;
      // A non-Bundle value under the key is treated the same as none.
      Object restored = owner.consumeRestored("androidx.savedstate.SavedStateRegistry");
      Bundle bundle;
      if (restored instanceof Bundle) {
         bundle = (Bundle)restored;
      } else {
         bundle = null;
      }

      // Only a restored Bundle triggers eager creation. Otherwise the controller is built on the
      // first getSavedStateRegistry call and restored from null.
      if (bundle != null && this.savedStateController == null) {
         this.savedStateController = new SavedStateController(new RegistryOwnerBridge(this, new ContextHolder(this, (byte)29)));
         this.savedStateController.performRestore(bundle);
      }

      owner.registerProvider("androidx.savedstate.SavedStateRegistry", new ContextHolder(this, (byte)28));
   }

   @Override
   public final RegistryEntry registerProvider(String key, Callback0 provider) {
      return this.owner.registerProvider(key, provider);
   }

   @Override
   public final boolean canBeSaved(Object value) {
      return this.owner.canBeSaved(value);
   }

   @Override
   public final Map performSave() {
      return this.owner.performSave();
   }

   @Override
   public final Object consumeRestored(String key) {
      return this.owner.consumeRestored(key);
   }

   @Override
   public final NodeVisitor getLifecycle() {
      LifecycleTracker lifecycle = this.lifecycleRegistry;
      if (lifecycle == null) {
         lifecycle = new LifecycleTracker(this, false);
         this.lifecycleRegistry = lifecycle;
      }

      return lifecycle;
   }

   @Override
   public final StateRegistry getSavedStateRegistry() {
      SavedStateController controller = this.savedStateController;
      if (controller == null) {
         controller = new SavedStateController(new RegistryOwnerBridge(this, new ContextHolder(this, (byte)29)));
         this.savedStateController = controller;
         // The controller is restored with null so its registry can be used even when there was no
         // saved state.
         controller.performRestore((Bundle)null);
      }

      return controller.registry;
   }
}
