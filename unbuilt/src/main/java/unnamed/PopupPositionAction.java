package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Callback on a popup view, whose byte kind selects the action. Kind 0 passes the parent of the
 * received coordinates to the popup. Kind 1 stores a new content size and then repositions. Any
 * other kind runs a callback on the view's handler thread.
 */
public final class PopupPositionAction implements Continuation2 {
    public final byte kind;
    public final PopupView popupLayout;

    public PopupPositionAction(PopupView popupLayout, byte kind) {
        this.kind = kind;
        this.popupLayout = popupLayout;
    }


    @Override
    public final Object invoke(Object obj) {

        switch (this.kind) {
            case 0: {
                Coordinates parentCoordinates = ((Coordinates) obj).getParentCoordinates();
                // Throws if the coordinates have no parent, before the popup is touched.
                parentCoordinates.getClass();
                this.popupLayout.updateParentCoordinates(parentCoordinates);

                return UnitValue.INSTANCE;
            }

            case 1:
                this.popupLayout.setPopupContentSize_fhxjrPA((ContentSize) obj);
                // The size is stored first so that the position computed next uses it.
                this.popupLayout.updatePosition();
                return UnitValue.INSTANCE;
            default: {

                Callback0 callback = (Callback0) obj;
                Handler handler = this.popupLayout.getHandler();
                // Run directly on the view's thread, otherwise post to its handler
                if ((handler != null ? handler.getLooper() : null) == Looper.myLooper()) {
                    callback.invoke();
                } else {
                    Handler handler2 = this.popupLayout.getHandler();
                    // If the view has no handler by this point, the callback is not run.
                    if (handler2 != null) {
                        handler2.post(new CallbackRunnable(callback, (byte) 3));
                    }
                }

                return UnitValue.INSTANCE;
            }
        }
    }

}
