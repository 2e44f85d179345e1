package base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base class of the app's own screens (the Pro upgrade screen): an AppCompatActivity, so it is a
 * LifecycleOwner with lifecycleScope and the AppCompat theme.
 */
open class BaseActivity : AppCompatActivity()
