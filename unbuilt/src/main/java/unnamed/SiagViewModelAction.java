/*
 * Runs one of many bound operations on the stored receiver when called with no arguments, chosen
 * by the action byte fixed at construction. Most branches act on a SiagViewModel: they rewrite its
 * uiState with read-copy-compareAndSet loops, cancel and relaunch its coroutine jobs, edit shared
 * preferences, delete cached files or stop and restart the VPN service. The rest wrap a view's
 * content-capture session, produce a value, resolve a focus target, flush queued focus events or
 * ask MainActivity to connect. Each branch casts the receiver to its own type, so action and
 * receiver must be paired when the object is created.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.contentcapture.ContentCaptureSession;

import java.io.File;

import lol.siag.link.MainActivity;
import lol.siag.link.ui.SiagViewModel;
import lol.siag.link.vpn.SiagVpnService;

public final class SiagViewModelAction extends ContinuationImpl implements Callback0 {
   // selects which bound function invoke() runs
   public final byte action;

   /**
    * Passes the reference metadata to the superclass and records the branch to run; the value is
    * not checked, and any action outside 0 to 23 reaches the default branch.
    */
   public SiagViewModelAction(int arity, Object receiver, Class owner, String name, String signature, int flags, byte action) {
      super(arity, receiver, owner, name, signature, flags);
      this.action = action;
   }

   @Override
   public final Object invoke() {
      // A receiver of the wrong type for the chosen action fails with ClassCastException at that
      // branch's cast; side-effect-only branches return Unit.INSTANCE.
      switch(this.action) {
         case 0: {
            View view = (View)this.receiver;
            Owner sessionOwner = null;
            // Content capture is configured only on API 30 and above and a session is looked up
            // only on API 29 and above, so older releases always get null.
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 30) {
               ViewApi30.applyContentCapture(view);
            }

            if (sdk >= 29) {
               ContentCaptureSession session = ViewApi29.getContentCaptureSession(view);
               if (session != null) {
                  // An Owner is built only when the view really has a session; otherwise null is
                  // returned even on API 29 and above.
                  sessionOwner = new Owner(session, view);
               }
            }

            return sessionOwner;
         }
         case 1:
            return ((ValueSource)this.receiver).produce();
         case 2: {
            // Flushes queued focus work: the invalidator's pending targets and event listeners are
            // resolved against the current active focus node, then both queues are emptied.
            FocusState inactive = FocusState.Inactive;
            FocusInvalidator invalidator = (FocusInvalidator)this.receiver;
            ObjectSet targets = invalidator.pendingTargets;
            ObjectSet events = invalidator.pendingEvents;
            FocusOwner owner = invalidator.owner;
            // With no active focus node, every queued listener is told it is inactive.
            FocusNode active = owner.findActiveFocusNode();
            if (active == null) {
               // walk every occupied slot of the set's metadata groups
               Object[] elements = events.elements;
               long[] metadata = events.metadata;
               // last is metadata.length - 2, so a one-word metadata array gives -1 and the scan
               // is skipped.
               int last = metadata.length - 2;
               if (last >= 0) {
                  int groupIndex = 0;
                  while (true) {
                     long group = metadata[groupIndex];
                     // Each long packs eight one-byte slot markers; the test skips the group when
                     // all eight bytes have the high bit set and the low bit clear, since then no
                     // byte is below 128.
                     if ((~group << 7 & group & 0x8080808080808080L) != -9187201950435737472L) {
                        // Worked example: with last = 2, groups 0 and 1 give 8 - 0 = 8 slots,
                        // while group 2 gives 8 - 1 = 7, so the final group's last byte is never
                        // read as an element.
                        int slots = 8 - (~(groupIndex - last) >>> 31);
                        for (int slot = 0; slot < slots; slot++) {
                           // A marker byte below 128, with its high bit clear, marks an occupied
                           // slot whose element sits at groupIndex * 8 + slot.
                           if ((group & 0xffL) < 128L) {
                              ((FocusEventListener)elements[(groupIndex << 3) + slot]).onFocusEvent(inactive);
                           }
                           group >>= 8;
                        }
                        // Only the last group yields fewer than eight slots, so the scan ends
                        // after it.
                        if (slots != 8) {
                           break;
                        }
                     }
                     // Also ends the scan when the last group was skipped by the test above.
                     if (groupIndex == last) {
                        break;
                     }
                     groupIndex++;
                  }
               }
            } else if (active.attached) {
               // A queued target that is the active node has its focus invalidated before its
               // state is read for the ancestor walk.
               if (targets.contains(active)) {
                  active.invalidateFocus();
               }

               FocusState activeState = active.getFocusState();
               if (!active.node.attached) {
                  Assertions.fail("visitAncestors called on an unattached node");
               }

               LayoutNode2 node = active.node;
               NodeChain layout = ViewUtils.nodeChainOf(active);
               // Counts the nodes with the 0x400 kind bit met on the way up, starting from the
               // active node's own node.
               int focusTargetCount = 0;
               while (layout != null) {
                  // A layout is searched node by node only when its head's aggregate child kinds
                  // include a 0x1400 bit; otherwise the walk goes straight to the parent layout.
                  if ((layout.nodes.head.aggregateChildKindSet & 0x1400) != 0) {
                     for (; node != null; node = node.parent) {
                        int kinds = node.kindSet;
                        if ((kinds & 0x1400) != 0) {
                           if ((kinds & 0x400) != 0) {
                              focusTargetCount++;
                           }

                           if (node instanceof FocusEventListener && events.contains(node)) {
                              // Worked example: a listener reached at or before the first 0x400
                              // node (count 0 or 1) gets the active node's own state, while one
                              // above a second 0x400 node (count 2) gets ActiveParent.
                              if (focusTargetCount <= 1) {
                                 ((FocusEventListener)node).onFocusEvent(activeState);
                              } else {
                                 ((FocusEventListener)node).onFocusEvent(FocusState.ActiveParent);
                              }

                              // Removing a notified listener keeps the sweep below from also
                              // sending it Inactive, so each queued listener gets one event in
                              // this pass.
                              events.remove(node);
                           }
                        }
                     }
                  }

                  // Moves to the parent layout and resumes from its coordinator's tail; with no
                  // parent or no coordinator, node becomes null and nothing more is visited there.
                  layout = layout.getParent();
                  if (layout != null) {
                     NodeCoordinator coordinator = layout.nodes;
                     if (coordinator != null) {
                        node = coordinator.tail;
                        continue;
                     }
                  }

                  node = null;
               }

               // listeners not reached from the active node become inactive
               Object[] elements = events.elements;
               long[] metadata = events.metadata;
               int last = metadata.length - 2;
               if (last >= 0) {
                  int groupIndex = 0;
                  while (true) {
                     long group = metadata[groupIndex];
                     if ((~group << 7 & group & 0x8080808080808080L) != -9187201950435737472L) {
                        int slots = 8 - (~(groupIndex - last) >>> 31);
                        for (int slot = 0; slot < slots; slot++) {
                           if ((group & 0xffL) < 128L) {
                              ((FocusEventListener)elements[(groupIndex << 3) + slot]).onFocusEvent(inactive);
                           }
                           group >>= 8;
                        }
                        if (slots != 8) {
                           break;
                        }
                     }
                     if (groupIndex == last) {
                        break;
                     }
                     groupIndex++;
                  }
               }
            }

            // After dispatch, focus is reset when no node holds active focus or the root focus
            // node is inactive.
            if (owner.findActiveFocusNode() == null || owner.rootFocusNode.getFocusState() == inactive) {
               owner.resetFocus();
            }

            // Both queues are emptied and the scheduled flag cleared only after every listener has
            // been called.
            targets.clear();
            events.clear();
            invalidator.scheduled = false;
            return Unit.INSTANCE;
         }
         case 3:
            return FocusNode.resolve(((FocusTargetHost)this.receiver).focusTarget);
         case 4: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;
            // Records that the battery prompt was shown; apply writes the preference in the
            // background, unlike the commit used by actions 20 and 21.
            viewModel.prefsStore.prefs.edit().putBoolean("battery_prompted", true).apply();

            StateFlow flow = viewModel.uiState;
            Object value;

            // retry until the state swap wins against concurrent updates
            do {
               value = flow.getValue();
            } while(!flow.compareAndSet(value, ViewState.copy((ViewState)value, null, null, null, null, null, null, null, null, null, false, null, null, null, 0L, null, null, null, false, null, false, null, null, null, false, null, null, null, false, null, false, false, false, false, false, false, null, null, null, null, null, false, false, false, false, null, false, false, false, false, null, null, false, false, 0L, 0L, false, null, false, false, false, -1, -4097, 127)));

            return Unit.INSTANCE;
         }
         case 5: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;
            // Stops a connect in progress: the job is cancelled but its reference kept, busy is
            // cleared, and only then is uiState rewritten through the retry loop.
            CoroutineJob job = viewModel.connectJob;
            if (job != null) {
               job.cancel(null);
            }

            viewModel.busy = false;
            StateFlow flow = viewModel.uiState;
            Object value;

            do {
               value = flow.getValue();
            } while(!flow.compareAndSet(value, ViewState.copy((ViewState)value, null, null, null, null, null, null, null, null, null, false, null, null, null, 0L, null, null, null, false, null, false, null, null, null, false, null, null, null, false, null, false, false, false, false, false, false, null, null, null, null, null, false, false, false, false, null, false, false, false, false, null, null, false, false, 0L, 0L, false, null, false, false, false, -1, -8650756, 127)));

            return Unit.INSTANCE;
         }
         case 6: {
            StateFlow flow = ((SiagViewModel)this.receiver).uiState;
            Object value;
            do {
               // Shows a fixed "no QR code recognized" message through uiState; nothing else on
               // the view model changes.
               value = flow.getValue();
            } while(!flow.compareAndSet(value, ViewState.copy((ViewState)value, null, null, null, null, null, null, null, null, null, false, null, null, null, 0L, null, null, null, false, null, false, null, null, "没有识别到二维码", false, null, null, null, false, null, false, false, false, false, false, false, null, null, null, null, null, false, false, false, false, null, false, false, false, false, null, null, false, false, 0L, 0L, false, null, false, false, false, -1, -2, 127)));

            return Unit.INSTANCE;
         }
         case 7: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;
            viewModel.busy = true;

            StateFlow flow = viewModel.uiState;
            // A pending redirect URL wins; only when it is null is the typed draft used, trimmed
            // of surrounding whitespace.
            String url = ((ViewState)flow.getValue()).pendingRedirectUrl;
            if (url == null) {
               url = TextKt.trim(((ViewState)flow.getValue()).urlDraft).toString();
            }

            // Only one connect job is kept: the previous one is cancelled before a new SearchJob
            // in mode 0 is launched and stored.
            CoroutineJob job = viewModel.connectJob;
            if (job != null) {
               job.cancel(null);
            }

            viewModel.connectJob = CoroutinesKt.launch(ProfileStore2.scopeOf(viewModel), null, new SearchJob(viewModel, url, null, (byte) 0), 3);
            return Unit.INSTANCE;
         }
         case 8: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;

            Context context = viewModel.application;
            // Each cleanup step has its own catch, so a database failure still lets the hints file
            // be deleted and the restart check run.
            try {
               LearnedRouteDao dao = ProxyHelper.getRouteDatabase(context);
               synchronized (dao.database) {
                  // Removes every row of the learned table while holding the database object's
                  // monitor.
                  dao.database.delete("learned", null, null);
               }
            } catch (Throwable e) {
            }

            try {
               File hints = new File(context.getApplicationContext().getFilesDir(), "siaglink/route-hints.json");
               hints.delete();
            } catch (Throwable e) {
            }

            // The VPN is restarted only when the current state reports CONNECTED; otherwise the
            // service is left alone.
            if (((ViewState)viewModel.uiState.getValue()).status == ConnectionState.CONNECTED) {
               VpnControl control = SiagVpnService.Companion;
               Application app = viewModel.application;

               VpnControl.restart(app);
            }

            return Unit.INSTANCE;
         }
         case 9: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;
            StateFlow flow = viewModel.uiState;
            // The state changes only if an update offer is flagged or a pending update exists;
            // otherwise nothing happens.
            if (((ViewState)flow.getValue()).updateOffer || viewModel.pendingUpdate != null) {
               Object value;
               do {
                  value = flow.getValue();
               } while(!flow.compareAndSet(value, ViewState.copy((ViewState)value, null, null, null, null, null, null, null, null, null, false, null, null, null, 0L, null, null, null, false, null, false, null, null, null, false, null, null, null, false, null, false, false, false, false, false, false, null, null, null, null, null, false, false, false, false, null, false, false, false, false, null, null, false, false, 0L, 0L, false, null, true, false, false, -1, -1, 111)));
            }

            return Unit.INSTANCE;
         }
         case 10: {
            StateFlow flow = ((SiagViewModel)this.receiver).uiState;
            // Skipped entirely while an update is busy.
            if (!((ViewState)flow.getValue()).updateBusy) {
               Object value;
               do {
                  value = flow.getValue();
               } while(!flow.compareAndSet(value, ViewState.copy((ViewState)value, null, null, null, null, null, null, null, null, null, false, null, null, null, 0L, null, null, null, false, null, false, null, null, null, false, null, null, null, false, null, false, false, false, false, false, false, null, null, null, null, null, false, false, false, false, null, false, false, false, false, null, null, false, false, 0L, 0L, false, null, false, false, false, -1, -1, 111)));
            }

            return Unit.INSTANCE;
         }
         case 11: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;

            // Cancels an update: the connecting flag is raised, the status job is cancelled and
            // the three update files in the cache's updates folder are deleted before the state
            // shows a cancelled message.
            viewModel.connecting.set(true);
            CoroutineJob job = viewModel.statusJob;
            if (job != null) {
               job.cancel(null);
            }

            Context context = viewModel.application;
            File cacheDir = new File(context.getCacheDir(), "updates");
            new File(cacheDir, "siaglink-update.apk").delete();
            new File(cacheDir, "siaglink-update.apk.tmp").delete();
            new File(cacheDir, "siaglink-update.meta").delete();

            StateFlow flow = viewModel.uiState;

            Object value;
            ViewState state;
            do {
               value = flow.getValue();
               // The state is read inside the loop because the copy carries over
               // state.updateOffer, so a retry always uses the fresh value.
               state = (ViewState)value;
            } while(!flow.compareAndSet(value, ViewState.copy(state, null, null, null, null, null, null, null, null, null, false, null, null, null, 0L, null, null, null, false, null, false, null, null, null, false, null, null, null, false, null, false, false, false, false, false, false, null, null, null, null, null, false, false, false, false, null, false, false, false, false, "已取消", null, state.updateOffer, false, 0L, 0L, false, null, true, false, false, -1, 805306367, 111)));

            return Unit.INSTANCE;
         }
         case 12: {
            SiagViewModel viewModel = (SiagViewModel)this.receiver;
            File logFile = (File)viewModel.diagLog.file;
            // The diagnostic log is emptied in place rather than deleted, and only when it already
            // exists.
            if (logFile.exists()) {
               ProxyHelper.writeFileText(logFile, "");
            }

            StateFlow flow = viewModel.uiState;

            Object value;
            // A "cleared" message is then shown through the same retry loop.
            do {
               value = flow.getValue();
            } while(!flow.compareAndSet(value, ViewState.copy((ViewState)value, null, null, null, null, null, null, null, null, null, false, null, null, null, 0L, null, null, null, false, null, false, null, null, "已清除", false, null, null, null, false, null, false, false, false, false, false, false, null, null, null, null, null, false, false, false, false, null, false, false, false, false, null, null, false, false, 0L, 0L, false, null, false, false, false, -1, -2, 127)));

            return Unit.INSTANCE;
         }
         case 13: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;

            // Full reset: the VPN is stopped, the privacy-diagnostics deadline set to 0, the
            // shared route database closed and forgotten, the app's data folder wiped, stored
            // prefs cleared and uiState replaced outright.
            VpnControl vpn = SiagVpnService.Companion;
            Application appCtx = viewModel.application;

            VpnControl.stop(appCtx);

            viewModel.application.getApplicationContext().getSharedPreferences("siag_pitfall", 0).edit().putLong("privacy_diag_until", 0L).apply();
            // Both steps run under LearnedRouteDao.lock; a failing close is swallowed and the
            // instance is still set to null.
            synchronized (LearnedRouteDao.lock) {
               try {
                  LearnedRouteDao dao = LearnedRouteDao.instance;
                  if (dao != null) {
                     dao.database.close();
                  }
               } catch (Throwable e) {
               }

               LearnedRouteDao.instance = null;
            }

            File dataDir = new File(viewModel.application.getFilesDir(), "siaglink");
            FileWalk walk = new FileWalk(dataDir);
            FileWalkIterator files = new FileWalkIterator(walk);
            // deletes every walked entry, tracking whether all of them are gone
            boolean allDeleted = true;
            while (files.hasNext()) {
               File entry = (File)files.next();
               // An entry counts as gone if delete succeeds or it no longer exists; the && keeps
               // allDeleted false after the first failure.
               allDeleted = (entry.delete() || !entry.exists()) && allDeleted;
            }

            viewModel.unlocked = true;
            viewModel.prefsStore.setStoredText("");
            viewModel.prefsStore.setStoredNumber(0);
            StateFlow flow = viewModel.uiState;
            // The new state is built from scratch rather than copied, its flag being the negation
            // of the stored diag_asked preference, so true when it was never set.
            ViewState fresh = new ViewState(-8194, !viewModel.prefsStore.prefs.getBoolean("diag_asked", false));

            // Called once, with no compare-and-set retry around it.
            flow.updateState(null, fresh);
            return Unit.INSTANCE;
         }
         case 14:
            ((MainActivity)this.receiver).connect();
            return Unit.INSTANCE;
         case 15: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;

            CoroutineScope scope = ProfileStore2.scopeOf(viewModel);
            IoDispatcher dispatcher = Dispatchers.io;
            // Launches SearchJob in mode 1 with a bundled sample file name on
            // DispatcherMain.instance; the job is not stored or cancelled, unlike the connect job.
            CoroutinesKt.launch(scope, DispatcherMain.instance, new SearchJob(viewModel, "sample_subscription_body.txt", null, (byte) 1), 2);
            return Unit.INSTANCE;
         }
         case 16: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;

            CoroutineScope scope = ProfileStore2.scopeOf(viewModel);
            IoDispatcher dispatcher = Dispatchers.io;
            // Same as action 15 with a different sample file.
            CoroutinesKt.launch(scope, DispatcherMain.instance, new SearchJob(viewModel, "sample_many_nodes.txt", null, (byte) 1), 2);
            return Unit.INSTANCE;
         }
         case 17: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;
            // Runs only when a connecting frame is pending and no sources job is active, so this
            // action never starts a second one while one runs.
            if (!((ViewState)viewModel.uiState.getValue()).connectingFramePending) {
               return Unit.INSTANCE;
            } else {
               CoroutineJob job = viewModel.sourcesJob;
               if (job != null) {
                  if (job.isActive()) {
                     return Unit.INSTANCE;
                  }
               }

               String source;
               synchronized (InterfaceIndexes.lock) {
                  // The cached entry is read under InterfaceIndexes.lock; an entry carrying an
                  // error counts as absent, so source is null both then and when nothing is
                  // cached.
                  CachedEntry entry = InterfaceIndexes.current;
                  if (entry != null) {
                     if (entry.error != null) {
                        entry = null;
                     }

                     if (entry != null) {
                        source = entry.value;
                     } else {
                        source = null;
                     }
                  } else {
                     source = null;
                  }
               }

               // SearchJob in mode 2 receives the source, which may be null, and replaces
               // sourcesJob.
               viewModel.sourcesJob = CoroutinesKt.launch(ProfileStore2.scopeOf(viewModel), null, new SearchJob(viewModel, source, null, (byte) 2), 3);
               return Unit.INSTANCE;
            }
         }
         case 18: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;
            CoroutineJob job = viewModel.statusJob;
            // While the status job is idle applyingUpdate is always set, but a check launches only
            // if checkingUpdate flips from false to true, so one caller launches while the flag
            // stays set.
            if (job == null || !job.isActive()) {
               viewModel.applyingUpdate.set(true);
               if (viewModel.checkingUpdate.compareAndSet(false, true)) {
                  CoroutineScope scope = ProfileStore2.scopeOf(viewModel);
                  IoDispatcher dispatcher = Dispatchers.io;
                  CoroutinesKt.launch(scope, DispatcherMain.instance, new ViewModelActionCoroutine(viewModel, null, (byte) 1), 2);
               }
            }

            return Unit.INSTANCE;
         }
         case 19: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;

            UpdateOffer offer = viewModel.pendingUpdate;
            // Applying a pending update needs an offer and an idle status job; connecting is
            // cleared before DailyCheckCoroutine in mode 2 is launched and stored as statusJob.
            if (offer != null) {
               CoroutineJob job = viewModel.statusJob;
               if (job == null || !job.isActive()) {
                  viewModel.connecting.set(false);
                  CoroutineScope scope = ProfileStore2.scopeOf(viewModel);
                  IoDispatcher dispatcher = Dispatchers.io;
                  viewModel.statusJob = CoroutinesKt.launch(scope, DispatcherMain.instance, new DailyCheckCoroutine(viewModel, offer, null, (byte) 2), 2);
               }
            }

            return Unit.INSTANCE;
         }
         case 20: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;
            // commit writes the always-on tip preference synchronously, so it is stored before the
            // state changes.
            viewModel.application.getApplicationContext().getSharedPreferences("siag_lockdown", 0).edit().putBoolean("always_on_tipped", true).commit();
            StateFlow flow = viewModel.uiState;
            Object value;
            do {
               value = flow.getValue();
            } while(!flow.compareAndSet(value, ViewState.copy((ViewState) value, null, null, null, null, null, null, null, null, null, false, null, null, null, 0L, null, null, null, false, null, false, null, null, null, false, null, null, null, false, null, false, false, false, false, false, false, null, null, null, null, null, false, false, false, false, null, false, false, false, false, null, null, false, false, 0L, 0L, false, null, false, false, false, -1, -1, 63)));

            return Unit.INSTANCE;
         }
         case 21: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;
            // Same preference write and state change as action 20, followed by an attempt to open
            // the system VPN settings.
            viewModel.application.getApplicationContext().getSharedPreferences("siag_lockdown", 0).edit().putBoolean("always_on_tipped", true).commit();

            StateFlow flow = viewModel.uiState;

            Object value;
            do {
               value = flow.getValue();
            } while(!flow.compareAndSet(value, ViewState.copy((ViewState) value, null, null, null, null, null, null, null, null, null, false, null, null, null, 0L, null, null, null, false, null, false, null, null, null, false, null, null, null, false, null, false, false, false, false, false, false, null, null, null, null, null, false, false, false, false, null, false, false, false, false, null, null, false, false, 0L, 0L, false, null, false, false, false, -1, -1, 63)));

            Context context = viewModel.application;

            Object result;
            try {
               // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which an activity start from the
               // Application context rather than an Activity requires.
               Intent intent = new Intent("android.settings.VPN_SETTINGS").addFlags(268435456);
               context.startActivity(intent);
               result = Boolean.TRUE;
            } catch (Throwable e) {
               result = new Failure(e);
            }

            // A failure to open the settings screen is caught and becomes false; the action
            // returns Unit either way.
            Boolean opened = (Boolean)(result instanceof Failure ? Boolean.FALSE : result);

            return Unit.INSTANCE;
         }
         case 22: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;

            // As in action 7, the previous connect job is cancelled before a RefreshJob in mode 2
            // becomes the new connectJob.
            CoroutineJob job = viewModel.connectJob;
            if (job != null) {
               job.cancel(null);
            }

            viewModel.connectJob = CoroutinesKt.launch(ProfileStore2.scopeOf(viewModel), null, new RefreshJob(viewModel, null, (byte) 2), 3);
            return Unit.INSTANCE;
         }
         case 23:
            ((SiagViewModel)this.receiver).refreshSources();
            return Unit.INSTANCE;
         default: {
            SiagViewModel viewModel = (SiagViewModel) this.receiver;

            // Every action value not listed above, negatives included, launches
            // ProfileSwitchCoroutine on DispatcherMain.instance without keeping the job.
            CoroutineScope scope = ProfileStore2.scopeOf(viewModel);
            IoDispatcher dispatcher = Dispatchers.io;
            CoroutinesKt.launch(scope, DispatcherMain.instance, new ProfileSwitchCoroutine(viewModel, null), 2);
            return Unit.INSTANCE;
         }
      }
   }
}
