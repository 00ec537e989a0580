/*
 * Checks on a Robolectric runner that the question model's progress follows the course chosen in
 * step one. The step eight answer is set up first, then the model, and progress is read after each
 * model setUp.
 */
package jp.co.norvivel.manabi.monshin

import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MonshinSelectModelTest {

    @Test
    fun progressCountsFinishedStepsAgainstTheCoursePath() {
        val model = MonshinSelectModel()
        model.monshinStepOne.senmon = "1"
        model.monshinStepEight.status = "2"
        model.monshinStepEight.setUp()
        model.setUp()
        // vocational school: 7 steps, 2 of them finished
        assertEquals(7, model.maxCount)
        // Two finished steps of seven give 2 × 100 / 7 ≈ 28.57, checked to within 0.01.
        assertEquals(200f / 7, model.progress, 0.01f)
        assertEquals(" \"almost\" ", model.monshinStepEight.selectedStr)

        // a job seeker has one step, so two finished steps clamp to 100
        model.monshinStepOne.senmon = null
        model.monshinStepOne.job = "1"
        model.setUp()
        assertEquals(100f, model.progress, 0f)
    }
}
