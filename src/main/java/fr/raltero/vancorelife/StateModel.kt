/*
 * Holds one AppState built from the Application and closes it when the view model is cleared.
 */
package fr.raltero.vancorelife

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class StateModel(app: Application) : AndroidViewModel(app) {
    val state = AppState(app)
    override fun onCleared() {
        state.close()
    }
}
