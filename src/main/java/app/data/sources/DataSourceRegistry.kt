/*
 * Registers a single source with DataSourceBase: a WidgetGetter built once per registry from its
 * context and executor, found in sources under "get".
 */
package app.data.sources

import app.data.base.DataSourceBase
import app.data.widgets.WidgetGetter
import android.content.Context
import java.util.concurrent.ExecutorService

internal class DataSourceRegistry(
    private val context: Context,
    private val executor: ExecutorService,
) :
    DataSourceBase() {

    private val widgetGetter = WidgetGetter(context, executor)

    override val sources: Map<String, WidgetGetter> = mapOf(
        "get" to widgetGetter
    )
}
