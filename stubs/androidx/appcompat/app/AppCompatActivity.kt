// Replacement for androidx.appcompat's AppCompatActivity: the served one cannot be constructed
// outside an Android build, which generates the resource classes it needs. The wrappers call only
// what it inherits from Activity.
package androidx.appcompat.app

import android.app.Activity

/**
 * Lacks AppCompatActivity's own members, such as getSupportActionBar.
 */
open class AppCompatActivity : Activity()
