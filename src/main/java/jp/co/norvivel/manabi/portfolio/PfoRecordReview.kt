/*
 * Holds the two prompt texts for the review form: an attitude question, and a multi-select
 * strengths question.
 */
package jp.co.norvivel.manabi.portfolio

const val evaluation_title = "." +
        "これらの活動に対する取り組みの姿勢として、当てはまるものを選んでください。"

const val strength_title = "." +
        "これまでの学校生活を振り返り、自身の強みだと思う項目を選択しましょう。（複数選択可）\n" +
        "当てはまる項目がひとつもない場合には「現時点では特に当てはまるものがない」を選択してください。"
