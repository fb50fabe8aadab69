/*
 * Hosts the Flutter engine and, inside configureFlutterEngine, connects each native feature to Dart
 * by calling a setUp on the engine's binary messenger with a handler object. Most handlers are
 * given the application context rather than the activity; the Health Connect client and the
 * vibration helper are built with the activity itself. The DisplayScaleObserver is kept in
 * scaleObserver so it can be stopped both when configureFlutterEngine runs again and in
 * cleanUpFlutterEngine. Lifecycle callbacks record when the app opens and closes for the daily
 * badge, pass launch intents to the mood-log widget bridge and the notification router, and let
 * KeyHandler claim key-up events first.
 */
package com.tordatro.finch

import analytics.pending.PendingAnalyticsEvents
import app.contacts.ContactsPlugin
import app.experiments.AsyncAssignmentStore
import app.healthconnect.UnavailableHealthConnectClient
import input.KeyHandler
import app.notifications.DailyAppBadgeBridge
import app.notifications.DailyAppBadgeScheduler
import app.notifications.NotificationClickRouter
import app.pigeon.AndroidHapticsApi
import app.pigeon.AndroidHealthConnectApi
import app.pigeon.AppBlockingApi
import app.pigeon.AppIconApi
import app.pigeon.AppSharedStorageApi
import app.pigeon.CommunicationLocalNotifApi
import app.pigeon.DailyAppBadgeApi
import app.pigeon.DeviceScreenApi
import app.pigeon.ExperimentAssignmentsApi
import app.pigeon.FocusModeApi
import app.pigeon.IOSHapticsApi
import app.pigeon.IOSHealthKitApi
import app.pigeon.ImpellerDeviceGateApi
import app.pigeon.CysaRioWidgetApi
import app.pigeon.MovementVideoDiagnosticsApi
import app.pigeon.NotificationScheduler
import app.pigeon.OpenFilesHostApi
import app.pigeon.OpenFilesSnapshot
import app.pigeon.PendingAnalyticsEventsApi
import app.pigeon.PetWidgetRenderApi
import app.pigeon.ScreenSecurityApi
import app.pigeon.ScreenshotDetectionHostApi
import app.pigeon.ThermalApi
import app.pigeon.VideoFrameApi
import app.pigeon.WidgetCenterApi
import app.pigeon.WidgetRenderApi
import app.widget.AppForegroundTracker
import app.widget.BirdFaceExpressionSource
import app.widget.ChatNotifier
import app.widget.DebugEntryRenderer
import app.widget.DisplayScaleObserver
import app.widget.FocusManager
import app.widget.ImpellerDeviceGate
import app.widget.LiveUpdateController
import app.widget.NoOpHealthStore
import app.widget.NoOpSensorSink
import app.widget.NotificationBridge
import app.widget.StreakWidgetDebugRenderer
import app.widget.ThermalStatusProvider
import app.widget.VibrationHelper
import app.widget.VideoCodecProbe
import app.widget.VideoThumbnailGenerator
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.embedding.android.FlutterActivity

class FinchActivity : FlutterActivity() {
    /**
     * Created once, when the activity is constructed, and kept as a field, so the same instance is
     * handed to AndroidHealthConnectApi every time configureFlutterEngine runs.
     */
    val healthConnectClient = UnavailableHealthConnectClient(this)
    /**
     * The display-scale observer that is currently listening. It is null before the first call to
     * configureFlutterEngine and after cleanUpFlutterEngine. It is kept so the previous observer
     * can be stopped before a new one replaces it.
     */
    var scaleObserver: DisplayScaleObserver? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        flutterEngine.plugins.add(ContactsPlugin())
        DailyAppBadgeApi.setUp(
            flutterEngine.dartExecutor.binaryMessenger,
            DailyAppBadgeBridge(applicationContext),
        )
        AndroidHapticsApi.setUp(flutterEngine.dartExecutor.binaryMessenger, VibrationHelper(this, getContext()))
        IOSHapticsApi.setUp(flutterEngine.dartExecutor.binaryMessenger, NoOpSensorSink())
        KeyHandler.registerChannel(flutterEngine.dartExecutor.binaryMessenger)
        WidgetCenterApi.setUp(flutterEngine.dartExecutor.binaryMessenger, WidgetProviderController(applicationContext))
        CysaRioWidgetApi.setUp(flutterEngine.dartExecutor.binaryMessenger, CysaRioWidgetBridge(applicationContext))
        ExperimentAssignmentsApi.setUp(flutterEngine.dartExecutor.binaryMessenger, AsyncAssignmentStore(applicationContext))
        ScreenSecurityApi.setUp(
            flutterEngine.dartExecutor.binaryMessenger,
            object : ScreenSecurityApi {
                override fun setEnabled(enabled: Boolean) {}
            },
        )
        PendingAnalyticsEventsApi.setUp(flutterEngine.dartExecutor.binaryMessenger, PendingAnalyticsEvents(applicationContext))
        IOSHealthKitApi.setUp(flutterEngine.dartExecutor.binaryMessenger, NoOpHealthStore())
        AndroidHealthConnectApi.setUp(flutterEngine.dartExecutor.binaryMessenger, healthConnectClient)
        AppBlockingApi.setUp(flutterEngine.dartExecutor.binaryMessenger, FocusManager(applicationContext))
        FocusModeApi.setUp(flutterEngine.dartExecutor.binaryMessenger, LiveUpdateController(applicationContext))
        AppSharedStorageApi.setUp(flutterEngine.dartExecutor.binaryMessenger, BirdFaceExpressionSource(applicationContext))
        // Stops any observer left over from an earlier engine before a new one is made. Without
        // this, a second call to configureFlutterEngine would leave the old observer listening with
        // nothing still holding a reference to it.
        scaleObserver?.stopListening()
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // Built on the same messenger that DeviceScreenApi uses, then stored in scaleObserver so
        // that cleanUpFlutterEngine can stop it later.
        val displayScaleObserver = DisplayScaleObserver(applicationContext, messenger)
        DeviceScreenApi.setUp(messenger, displayScaleObserver)
        scaleObserver = displayScaleObserver
        ThermalApi.setUp(flutterEngine.dartExecutor.binaryMessenger, ThermalStatusProvider(applicationContext))
        MovementVideoDiagnosticsApi.setUp(flutterEngine.dartExecutor.binaryMessenger, VideoCodecProbe())
        VideoFrameApi.setUp(flutterEngine.dartExecutor.binaryMessenger, VideoThumbnailGenerator())
        NotificationScheduler.setUp(flutterEngine.dartExecutor.binaryMessenger, ChatNotifier(applicationContext))
        PetWidgetRenderApi.setUp(flutterEngine.dartExecutor.binaryMessenger, DebugEntryRenderer(applicationContext))
        WidgetRenderApi.setUp(flutterEngine.dartExecutor.binaryMessenger, StreakWidgetDebugRenderer(applicationContext))
        CommunicationLocalNotifApi.setUp(flutterEngine.dartExecutor.binaryMessenger, NotificationBridge(applicationContext))
        AppIconApi.setUp(flutterEngine.dartExecutor.binaryMessenger, AppIconBridge(applicationContext))
        ImpellerDeviceGateApi.setUp(
            flutterEngine.dartExecutor.binaryMessenger,
            object : ImpellerDeviceGateApi {
                override fun requestedSkia(): Boolean = ImpellerDeviceGate.isApplied
            },
        )
        OpenFilesHostApi.setUp(
            flutterEngine.dartExecutor.binaryMessenger,
            object : OpenFilesHostApi {
                override fun openFiles(): OpenFilesSnapshot? = null
            },
        )
        // The router's channel is registered first. Then the intent that started the activity, if
        // there is one, is passed to handleIntent. A launch from a notification tap therefore goes
        // through the same routing that onNewIntent uses for later intents.
        NotificationClickRouter.run {
            registerChannel(flutterEngine.dartExecutor.binaryMessenger)
            intent?.let(::handleIntent)
        }
        ScreenshotDetectionHostApi.setUp(
            flutterEngine.dartExecutor.binaryMessenger,
            object : ScreenshotDetectionHostApi {
                override fun watch() {}

                override fun dispose() {}
            },
        )
    }

    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        // Stops and clears the observer before the superclass call. No observer outlives this
        // engine, and the next call to configureFlutterEngine starts with scaleObserver at null.
        scaleObserver?.stopListening()
        scaleObserver = null
        super.cleanUpFlutterEngine(flutterEngine)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Checks the launch intent's data URI before super.onCreate runs. intent?.data is null
        // when there is no intent or the intent carries no URI.
        CysaRioWidgetBridge.confirmDetailsLaunch(this, intent?.data)
        AppForegroundTracker.register()
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent) {
        CysaRioWidgetBridge.confirmDetailsLaunch(this, intent.data)
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this new intent instead of the launch
        // intent. For example, if configureFlutterEngine runs again, it hands this intent to the
        // router.
        setIntent(intent)
        NotificationClickRouter.handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        val appContext = applicationContext
        // Marks the app as opened on every resume. This pairs with markAppClosed in onStop, so
        // each visible stretch is bracketed by one open mark and one close mark.
        DailyAppBadgeScheduler.markAppOpened(appContext)
    }

    override fun onStop() {
        val appContext = applicationContext
        // The close is recorded before super.onStop, while AppIconBridge is notified only after
        // the superclass has finished stopping.
        DailyAppBadgeScheduler.markAppClosed(appContext)
        super.onStop()
        AppIconBridge.onActivityStopped(applicationContext)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // KeyHandler sees the key first. When consume returns true, the event is reported as
        // handled and the superclass never receives it.
        if (KeyHandler.consume(keyCode)) return true
        return super.onKeyUp(keyCode, event)
    }
}
