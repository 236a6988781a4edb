/*
 * Maps the systemd Restart= policies to the lowercase strings that unit files use, held internally
 * as value.
 */
package se.ralrario.kash.cmds

enum class SystemdRestartPolicy(internal val value: String) {
    No("no"),
    OnSuccess("on-success"),
    OnFailure("on-failure"),
    OnAbnormal("on-abnormal"),
    OnWatchdog("on-watchdog"),
    OnAbort("on-abort"),
    Always("always"),
}
