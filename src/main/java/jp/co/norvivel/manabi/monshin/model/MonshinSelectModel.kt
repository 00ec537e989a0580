/*
 * Aggregates the eight questionnaire steps and derives overall progress. setUp first picks how
 * many steps count, based on step one's choice. It then calls setUp on every step so each
 * refreshes isFinished and selectedStr, and only after that counts finished steps into a
 * percentage. Callers must fill the step fields before calling setUp; progress and the steps'
 * strings stay stale until it runs.
 */
package jp.co.norvivel.manabi.monshin.model

class MonshinSelectModel {
    var progress = 0f           // 全体進捗率
    /**
     * Number of steps that make up 100%; setUp may lower it.
     */
    var maxCount = 8        // 全部で8枚

    var monshinStepOne = MonshinStepOne()
    var monshinStepTwo = MonshinStepTwo()
    var monshinStepThree = MonshinStepThree()
    var monshinStepFour = MonshinStepFour()
    var monshinStepFive = MonshinStepFive()
    var monshinStepSix = MonshinStepSix()
    var monshinStepSeven = MonshinStepSeven()
    var monshinStepEight = MonshinStepEight()

    fun setUp() {

        // University wins over vocational school, which wins over work; if none of the three is
        // set, maxCount keeps its previous value (8 initially).
        if (!monshinStepOne.univ.isNullOrBlank()) {
            maxCount = 8
        } else if (!monshinStepOne.senmon.isNullOrBlank()) {
            maxCount = 7
        } else if (!monshinStepOne.job.isNullOrBlank()) {
            maxCount = 1

        }

        monshinStepOne.setUp()
        monshinStepTwo.setUp()
        monshinStepThree.setUp()
        monshinStepFour.setUp()
        monshinStepFive.setUp()
        monshinStepSix.setUp()
        monshinStepSeven.setUp()
        monshinStepEight.setUp()

        // All eight steps are counted even when maxCount is smaller, which is why the result is
        // capped at 100 below.
        var finishedCount =  0

        if (monshinStepOne.isFinished) finishedCount++
        if (monshinStepTwo.isFinished) finishedCount++
        if (monshinStepThree.isFinished) finishedCount++
        if (monshinStepFour.isFinished) finishedCount++
        if (monshinStepFive.isFinished) finishedCount++
        if (monshinStepSix.isFinished) finishedCount++
        if (monshinStepSeven.isFinished) finishedCount++
        if (monshinStepEight.isFinished) finishedCount++

        val percent: Float = 100f / maxCount
        progress = 0f
        // Example: maxCount 7 with 3 finished gives 3 × 14.2857 ≈ 42.86; maxCount 1 with 2
        // finished hits the 100 cap.
        if (finishedCount > 0) {
            progress = when {
                finishedCount >= maxCount -> 100f
                else -> finishedCount * percent
            }
        }
    }
}
