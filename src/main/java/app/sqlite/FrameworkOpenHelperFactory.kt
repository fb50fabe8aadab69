/*
 * Builds a FrameworkOpenHelper from the given configuration, copying its five fields a through e
 * unchanged into the matching constructor parameters.
 */
package app.sqlite

import Q2.d_2

class FrameworkOpenHelperFactory : d_2.c_2 {

    override fun a(configuration: d_2.b_2): d_2 {
        return FrameworkOpenHelper(
            context = configuration.a,
            name = configuration.b,
            callback = configuration.c,
            useNoBackupDirectory = configuration.d,
            allowDataLoss = configuration.e,
        )
    }
}
