package jp.co.norvivel.manabi.portfolio

/**
 * Request codes for activity results. Each value is distinct so the results can be told apart.
 */
val PICK_IMAGE = 1
val PICK_CAMERA = 2
val PICK_MANABI_CAMERA = 3
val RequestSearchSchool = 4
