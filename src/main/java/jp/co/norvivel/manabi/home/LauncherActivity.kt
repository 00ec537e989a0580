package jp.co.norvivel.manabi.home

/**
 * Request codes must differ so login and tutorial results can be told apart.
 */
private const val RequetCodeLogin = 1
private const val RequetCodeTutorial = 2
