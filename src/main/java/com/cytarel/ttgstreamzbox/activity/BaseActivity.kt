package com.cytarel.ttgstreamzbox.activity

import androidx.fragment.app.FragmentActivity

/**
 * Base of the app's screens: gives them supportFragmentManager, lifecycleScope and the back
 * dispatcher.
 */
open class BaseActivity : FragmentActivity()
