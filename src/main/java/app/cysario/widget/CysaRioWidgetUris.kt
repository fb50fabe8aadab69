/*
 * Builds and parses the widget's custom-scheme message URIs. buildUri encodes the phase and, only
 * for LOGGED with an id, an add_details action; parseMoodId accepts only that logged add_details
 * shape and returns its id.
 */
package app.cysario.widget

import android.net.Uri
import java.util.UUID

object CysaRioWidgetUris {
  fun buildUri(phase: CysaRioWidgetPhase, moodId: UUID? = null): String {
    val phaseValue =
      when (phase) {
        CysaRioWidgetPhase.PICKER -> "picker"
        CysaRioWidgetPhase.LOGGED -> "logged"
        CysaRioWidgetPhase.CONFIRMATION -> "confirmation"
      }

    val actionParam =
      if (phase == CysaRioWidgetPhase.LOGGED && moodId != null) {
        "&action=add_details&moodId=$moodId"
      } else {
        ""
      }

    return "FinchCysaRioWidgetProvider://message?message=CysaRioWidget&phase=$phaseValue$actionParam"
  }

  fun parseMoodId(uri: Uri?): UUID? {
    if (uri == null || !uri.isHierarchical) return null

    val scheme = uri.scheme ?: return null
    // The scheme is compared ignoring case, while host and query values must match exactly.
    if (!scheme.equals("FinchCysaRioWidgetProvider", ignoreCase = true)) return null

    if (uri.host != "message") return null
    if (uri.getQueryParameter("message") != "CysaRioWidget") return null
    if (uri.getQueryParameter("phase") != "logged") return null
    if (uri.getQueryParameter("action") != "add_details") return null

    val raw = uri.getQueryParameter("moodId") ?: return null
    // Only accept ids that round-trip to the same text
    return try {
      val parsed = UUID.fromString(raw)
      // UUID.fromString also accepts short groups such as 1-1-1-1-1, whose toString differs, so
      // those are rejected; a difference in letter case alone is accepted.
      if (parsed.toString().equals(raw, ignoreCase = true)) parsed else null
    } catch (e: IllegalArgumentException) {
      null
    }
  }
}
