/*
 * Callback contract for reacting to an activity's start, stop and destroy events.
 */
package app.di

interface ActivityLifecycleListener {
    fun onStart()
    fun onStop()
    fun onDestroy()
}
