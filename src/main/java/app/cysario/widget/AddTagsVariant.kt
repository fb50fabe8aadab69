/*
 * The experiment arm that decides whether a logged mood offers an "add details" button. The arm
 * comes from the stored experiment assignments; exposure is queued only when a logged mood shows
 * it.
 */
package app.cysario.widget

import app.experiments.AssignmentFileStorage
import com.tordatro.finch.R

enum class AddTagsVariant(override val key: String, val labelResId: Int?, val detailsTitleRes: Int?) : AssignmentFileStorage.ExperimentKey {
  CONTROL("control", null, null),
  ADD_TAGS("add_tags", R.string.cysario_add_details, R.string.cysario_add_details_title);

  companion object {
    const val EXPERIMENT_KEY = "mood_widget_add_tags"

    internal fun fromState(state: CysaRioWidgetState, assignmentStorage: AssignmentFileStorage): AddTagsVariant =
      assignmentStorage.resolve(EXPERIMENT_KEY, CONTROL, logExposure = state is CysaRioWidgetState.Logged)
  }
}
