/*
 * Lists university top-banner ad kinds, each paired with the string held in value.
 */
package jp.co.norvivel.manabi.daigaku

//大学トップバナー広告種別

enum class AdTopType(val value: String ) {
    TOPPAGEPR("topPagePR"),
    SYOKUGYOUPICKUP("syokugyouPickup"),
    GAKUMONPICKUP("gakumonPickup"),
    SUISENCP("suisenCp"),
    OPENCAMPUSOPTION("opencampusOption")
}
