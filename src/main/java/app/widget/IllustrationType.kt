/*
 * The static bird poses that widgets draw; assetName is the pose's folder under
 * finch_images/static_bird_poses.
 */
package app.widget

enum class IllustrationType {
    EXCITED,
    HEART_HUG,
    MOVEMENT_STRETCH_ONE_LEG_UP_BALANCE,
    SELF_KINDNESS_HEARTS_HEAD_DOWN,
    SELF_KINDNESS_HEART_ON_CHEST;

    val assetName: String get() = name.lowercase()
}
