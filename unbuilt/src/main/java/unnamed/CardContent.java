/*
 * Composable-style lambda whose variant byte picks one of two bodies. Variant 0 emits a row layout
 * node; its modifier applies the card's minimum size and then the receiver modifier, and the
 * content runs inside that node. Any other variant renders the content under the receiver
 * TypeScale's bodyLarge style. Both bodies skip to the group end when the composer says no work is
 * needed. The receiver and content types must match the variant, or the casts fail.
 */
package unnamed;

public final class CardContent implements TwoArgFunction {
   public final byte variant;
   public final Object receiver;
   public final MeasureBlock content;

   public CardContent(Object receiver, MeasureBlock content, byte variant) {
      this.variant = variant;
      this.receiver = receiver;
      this.content = content;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      switch (this.variant) {
         case 0: {
            int changed = ((Number)changedArg).intValue();
            UiComposerImpl composer = (UiComposerImpl)(UiComposer)composerArg;
            // Bit 0 of changed is the first argument; the second is false only when the low two
            // bits equal 2, e.g. changed=2 gives false and changed=3 gives true.
            if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
               ModifierValue modifier = ModifierChains.then(SizeModifiers.defaultMinSize(CardMetrics.minWidth, CardMetrics.minHeight), (UiModifier)this.receiver);
               RowMeasurePolicy policy = RowMeasures.rowMeasurePolicy(CloseUtils.startArrangement, InterfaceIndexes.centerVertically, composer, 54);
               int keyHash = ProfileStore2.currentCompositeKeyHash(composer);
               LocalsMap locals = composer.currentLocals();
               ModifierValue materialized = CloseUtils.materializeModifier(composer, modifier);
               // A new node is created while inserting, otherwise the existing one is reused; the
               // property updates below apply in both cases.
               composer.startReusableNode();
               if (composer.inserting) {
                  composer.createNode(LayoutNodeFactories.NODE_FACTORY);
               } else {
                  composer.useNode();
               }

               VpnConfigUtils.applyUpdate(composer, InterfaceIndexes.setMeasurePolicy, policy);
               VpnConfigUtils.applyUpdate(composer, InterfaceIndexes.setLocalMap, locals);
               UpdateAction setKeyHash = InterfaceIndexes.setCompositeKeyHash;
               // The key hash is written only on insertion or when it differs from the remembered
               // value, which avoids a redundant applyChange.
               if (composer.inserting || !Equality.areEqual(composer.rememberedValue(), keyHash)) {
                  composer.updateRememberedValue(keyHash);
                  composer.applyChange(setKeyHash, keyHash);
               }

               VpnConfigUtils.applyUpdate(composer, InterfaceIndexes.setModifier, materialized);
               Integer flags = 6;
               this.content.invoke(RowContentScope.INSTANCE, composer, flags);
               // Closes the node opened by startReusableNode; the content must have been emitted
               // before this call.
               composer.endNode(true);
            } else {
               composer.skipToGroupEnd();
            }

            return UnitValue.INSTANCE;
         }
         default: {
            int changed = ((Number)changedArg).intValue();
            UiComposerImpl composer = (UiComposerImpl)(UiComposer)composerArg;
            if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
               // Casts assume this variant was built with a TypeScale receiver and ComposableBody
               // content.
               TextStyleProvider.provide(((TypeScale)this.receiver).bodyLarge, (ComposableBody)this.content, composer, 0);
            } else {
               composer.skipToGroupEnd();
            }

            return UnitValue.INSTANCE;
         }
      }
   }
}
