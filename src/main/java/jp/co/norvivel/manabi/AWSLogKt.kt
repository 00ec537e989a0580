/*
 * Holds the two tables, keyed by LogId, that AWSLog.error reads: one gives each failure a short
 * error code and the other an English description. Both list the same nine keys, so a key added to
 * only one table makes AWSLog send an empty string for the missing half.
 */
@file:JvmName("AWSLogKt")

package jp.co.norvivel.manabi

internal val errId: Map<LogId, String> = mapOf(
    LogId.MessageGetFailed to "mnp-mr001",
    LogId.MessageSetReadFailed to "mnp-mp001",
    LogId.LoginFailed to "mnp-wl001",
    LogId.DeviceTokenSendFailed to "mnp-dt001",
    LogId.MaintenanceGetFailed to "mnp-mm001",
    LogId.VersionGetFailed to "mnp-mv001",
    LogId.ManabiIdSaveFailed to "mnp-mu001",
    LogId.UUIDCreateFailed to "mnp-ru001",
    LogId.MainColumnGetFailed to "mnp-mi001"
)

/**
 * Keep the keys in step with errId above, since AWSLog looks up each id in both maps separately.
 */
internal val errDesc: Map<LogId, String> = mapOf(
    LogId.MessageGetFailed to "Could not get messages using message retrieve API",
    LogId.MessageSetReadFailed to "Could not register read message using registration API",
    LogId.LoginFailed to "Login failed",
    LogId.DeviceTokenSendFailed to "Could not register device token",
    LogId.MaintenanceGetFailed to "Could not get response from application maintenance manage API",
    LogId.VersionGetFailed to "Could not get response from application version manage API",
    LogId.ManabiIdSaveFailed to "Could not register UUID and ManabiID",
    LogId.UUIDCreateFailed to "Could not register UUID",
    LogId.MainColumnGetFailed to "Could not get main column information from API"
)
