/*
 * A flow collector whose emit picks one of four behaviours from the kind byte; every branch
 * returns Unit without suspending. Kind 0 starts stylus handwriting on the owner's view. Kind 1
 * applies add and remove change events to a ChangeSet. Kind 2 writes a float into a slider's
 * state. Any other kind folds a connection status into the view model's UI state. On CONNECTED,
 * that branch also decides whether to suggest always-on VPN and may report a "shown" event. Both
 * UI state writes are compare-and-set retry loops, so concurrent writers do not lose updates.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.LinkedBlockingQueue;

import lol.siag.link.ui.SiagViewModel;

public final class MultiActionCallback implements Collector {

    /**
     * Values 0 to 2 have their own branches, and every other value uses the view-model branch.
     */
    public final byte kind;

    public final Object target;

    public MultiActionCallback(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (kind) {
            case 0: {
                Unit ignored = (Unit) value;
                Owner owner = (Owner) target;
                // Below API level 34 the emitted event is ignored.
                if (Build.VERSION.SDK_INT >= 34) {
                    owner.getInputHost().startStylusHandwriting((View) owner.view);
                }
                return unit;
            }
            case 1: {
                Change change = (Change) value;
                ChangeSet changeSet = (ChangeSet) target;
                // The three Added variants are added whole, and the four Removed variants remove
                // by the value they carry. Any other change type is ignored.
                if (change instanceof AddedNode) {
                    changeSet.add(change);
                } else if (change instanceof RemovedNode) {
                    changeSet.remove(((RemovedNode) change).value);
                } else if (change instanceof AddedItem) {
                    changeSet.add(change);
                } else if (change instanceof RemovedItem) {
                    changeSet.remove(((RemovedItem) change).value);
                } else if (change instanceof AddedEntry) {
                    changeSet.add(change);
                } else if (change instanceof RemovedEntry) {
                    changeSet.remove(((RemovedEntry) change).value);
                } else if (change instanceof RemovedKey) {
                    changeSet.remove(((RemovedKey) change).value);
                }
                return unit;
            }
            case 2: {
                float floatValue = ((Number) value).floatValue();
                ((SliderHolder) target).valueState.setValue(floatValue);
                return unit;
            }
            default: {
                ConnectionStatus status = (ConnectionStatus) value;
                SiagViewModel model = (SiagViewModel) target;
                StateFlowImpl uiState = model.uiState;
                Object expected;
                ViewState withStatus;
                boolean suggestAlwaysOn;
                // Reads the current state, builds the new one with the status and a cleared
                // refresh flag, and writes it only if the state is unchanged. Otherwise the loop
                // recomputes from the newer state.
                do {
                    Object current;
                    expected = current = uiState.getValue();
                    ViewState state = (ViewState) current;
                    withStatus = LinkUtilsKt.withConnectionState(state, status, state.connectingFramePending);
                    suggestAlwaysOn = false;
                } while (!uiState.compareAndSet(expected, LinkUtilsKt.withRefreshFlag(withStatus, false)));
                ConnectionState connectionState = status.state;
                ConnectionState connected = ConnectionState.CONNECTED;
                // The always-on check runs only for CONNECTED. Every other status ends after the
                // state update above.
                if (connectionState == connected) {
                    Context context = model.context;
                    AlwaysOnVpnSetting alwaysOnVpnSetting = ProxyHelper.getAlwaysOnVpnApp(context);
                    String packageName = context.getPackageName();
                    String alwaysOnPackage = alwaysOnVpnSetting.appPackage;
                    boolean available = alwaysOnVpnSetting.available;
                    Boolean isAlwaysOnLockdown = ProxyHelper.isAlwaysOnLockdown(context);
                    SharedPreferences sharedPreferences = context.getApplicationContext()
                            .getSharedPreferences("siag_lockdown", 0);
                    // Once either preference flag is set, no further tip is computed and
                    // suggestAlwaysOn stays false.
                    if (!sharedPreferences.getBoolean("always_on_tipped", false)
                            && !sharedPreferences.getBoolean("vpn_settings_offered", false)) {
                        String ownPackage = TextUtils.trim(packageName).toString();
                        // No tip when always-on already points at this app or cannot be checked
                        if (ownPackage.length() != 0 && available) {
                            String trimmed;
                            // A missing always-on package is treated as an empty string, so the
                            // comparison below can run.
                            if (alwaysOnPackage != null) {
                                trimmed = TextUtils.trim(alwaysOnPackage).toString();
                            } else {
                                trimmed = null;
                            }
                            if (trimmed == null) {
                                trimmed = "";
                            }
                            // suggestAlwaysOn is set here, and at the else branch below, to mark
                            // the cases that need no tip.
                            if (trimmed.equals(ownPackage)
                                    || trimmed.length() == 0 && Equality.areEqual(isAlwaysOnLockdown, Boolean.TRUE)) {
                                suggestAlwaysOn = true;
                            }
                        } else {
                            suggestAlwaysOn = true;
                        }
                        // The flip turns the "no tip" marker into the final suggestion. For
                        // example, an available setting that points at another package leaves the
                        // marker false, so the suggestion becomes true; a setting that points at
                        // this app gives false.
                        suggestAlwaysOn ^= true;
                    }
                    Object current;
                    // The state is copied with only the suggestion flag changed and is retried
                    // like the first loop.
                    while (!uiState.compareAndSet(current = uiState.getValue(),
                            ViewState.copy((ViewState) current, null, null, null, null, null, null, null, null, null, false, null,
                            null, null, 0L, null, null, null, false, null, false, null, null, null, false, null,
                            null, null, false, null, false, false, false, false, false, false, null, null, null,
                            null, null, false, false, false, false, null, false, false, false, false, null, null,
                            false, false, 0L, 0L, false, null, false, false, suggestAlwaysOn, -1, -1, 63))) {}
                    // The state is read again because another writer may have changed it. The
                    // event is sent only while it is still connected with no connecting frame
                    // pending.
                    ViewState latest = (ViewState) uiState.getValue();
                    String key = InterfaceIndexes.currentKey();
                    if (key != null && !latest.connectingFramePending && latest.connectionState == connected) {
                        // SystemClock.elapsedRealtime counts from boot and is not affected by
                        // changes to the wall clock.
                        ReportEvent event = InterfaceIndexes.createEvent(key, "shown", SystemClock.elapsedRealtime());
                        // When createEvent returns null, nothing is reported.
                        if (event != null) {
                            LinkedBlockingQueue queue = RouteLearner.pendingDomains;
                            RouteLearner.reportEvent(event);
                        }
                    }
                }
                return unit;
            }
        }
    }
}
