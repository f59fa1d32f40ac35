package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/** The app's view model base: the Application as [app]. */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val app: Application get() = getApplication()
}
