/*
 * Coroutine body that runs one of two update checks on a view model, chosen by the variant byte.
 * invoke builds a fresh copy with the same variant and view model through create, then runs its
 * body directly with UnitValue. invokeSuspend first passes the resume value to throwIfFailed, then
 * calls the view-model method and returns UnitValue.
 */
package unnamed;

import lol.siag.link.ui.SiagViewModel;

public final class ViewModelActionCoroutine extends SuspendLambda implements Function2 {
    // selects which view-model action this coroutine runs
    public final byte variant;
    /**
     * Captured view model; create hands it unchanged to each copy.
     */
    public final SiagViewModel viewModel;

    public ViewModelActionCoroutine(SiagViewModel siagViewModel, Continuation continuation, byte b) {
        super(2, continuation);
        this.variant = b;
        this.viewModel = siagViewModel;
    }

    /**
     * Both branches are identical; the value returned by invokeSuspend is discarded and UnitValue
     * is returned.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        byte variant = this.variant;
        UnitValue unitValue = UnitValue.INSTANCE;
        switch (variant) {
            case 0:
                Continuation continuation = (Continuation) obj2;
                ((ViewModelActionCoroutine) create(continuation, obj)).invokeSuspend(unitValue);
                return unitValue;
            default:
                Continuation continuation2 = (Continuation) obj2;
                ((ViewModelActionCoroutine) create(continuation2, obj)).invokeSuspend(unitValue);
                return unitValue;
        }
    }

    /**
     * Ignores the value argument: only the continuation and the captured view model reach the
     * copy. Any variant other than 0 becomes 1.
     */
    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        byte variant = this.variant;
        SiagViewModel siagViewModel = this.viewModel;
        switch (variant) {
            case 0:
                ViewModelActionCoroutine viewModelActionCoroutine = new ViewModelActionCoroutine(siagViewModel, continuation, (byte) 0);
                return viewModelActionCoroutine;
            default:
                ViewModelActionCoroutine viewModelActionCoroutine2 = new ViewModelActionCoroutine(siagViewModel, continuation, (byte) 1);
                return viewModelActionCoroutine2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        byte variant = this.variant;
        UnitValue unitValue = UnitValue.INSTANCE;
        SiagViewModel siagViewModel = this.viewModel;
        switch (variant) {
            case 0:
                LinkUtilsKt.throwIfFailed(obj);
                // Variant 0 runs the daily update check.
                siagViewModel.checkUpdateDaily();
                return unitValue;
            default:
                LinkUtilsKt.throwIfFailed(obj);
                // Variant 1, and any other variant, runs the check with an empty string and false.
                siagViewModel.runUpdateCheck("", false);
                return unitValue;
        }
    }
}
