/*
 * Entry activity that gets its state from a StateModel, shows it in the themed VanCoreLifeApp,
 * then schedules NewsWorker.
 */
package fr.raltero.vancorelife

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.ViewModelProvider

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // ViewModelProvider keeps the same StateModel across configuration changes, so the state
        // survives rotation.
        val state = ViewModelProvider(this)[StateModel::class.java].state
        setContent { VanCoreLifeTheme { VanCoreLifeApp(state) } }
        NewsWorker.schedule(this)
    }
}
