/*
 * Nine constants, with each ordinal following declaration order, so inserting one mid-list shifts
 * every ordinal after it.
 */
package jp.co.norvivel.manabi

/**
 * AWSLog.error に渡すエラーの種類。コードと説明は AWSLogKt.kt の errId / errDesc
 */
enum class LogId {
    MessageGetFailed,
    MessageSetReadFailed,
    LoginFailed,
    DeviceTokenSendFailed,
    MaintenanceGetFailed,
    VersionGetFailed,
    ManabiIdSaveFailed,
    UUIDCreateFailed,
    MainColumnGetFailed
}
