package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.lorratix.streaming.i18n.tr
import kotlin.Function2
import kotlin.Function3

/**
 * Each composable lambda is created once and held in a static field, so every recomposition passes
 * the same instance and Compose can skip unchanged calls instead of seeing a new lambda each time.
 */
object ComposableSingletons {
    object SettingsPanelKt {
        /**
         * The first argument is the group key; it must stay stable and unique, or remembered state
         * can attach to the wrong group.
         */
        internal val `lambda$-1134331631`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
            -1134331631,
            false,
            SettingsPanelKt2,
        ) as Function3<RowScope, Composer, Int, Unit>
        internal val `lambda$-724926431`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
            -724926431,
            false,
            SettingsPanelKt3,
        ) as Function3<RowScope, Composer, Int, Unit>

        // Content of the "Done" text button.
        internal val `lambda$824956671`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
            824956671,
            false,
        ) { _: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C55@2901L16:SettingsPanel.kt#50hojb")
            // Bits 0x11 of the changed mask are 16 only when no parameter is reported as changed;
            // if the composer is also skipping, the whole group is reused without re-running Text.
            if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
                return@composableLambdaInstance
            }
            if (isTraceInProgress()) {
                // The key and source string identify this lambda in trace output; begin and end
                // must stay paired around the body.
                traceEventStart(
                    824956671,
                    changed,
                    -1,
                    "com.lorratix.streaming.ui.ComposableSingletons\$SettingsPanelKt.lambda\$824956671.<anonymous> (SettingsPanel.kt:55)",
                )
            }
            Text(tr("Done"))
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as Function3<RowScope, Composer, Int, Unit>
        internal val `lambda$-348368424`: Function2<Composer, Int, Unit> = composableLambdaInstance(
            -348368424,
            false,
            SettingsPanelKt4,
        ) as Function2<Composer, Int, Unit>
    }

}
