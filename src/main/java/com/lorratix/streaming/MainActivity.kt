/*
 * Hosts the whole app in one Compose activity. onCreate builds the player connection and the
 * introduction store, then composes the theme; inside it an effect connects the player, and the
 * theme shows PristineActivityContent. That composable collects the view model's app and library
 * state and the player's state. It keeps the UI-only flags (dialogs, queue, full-screen player,
 * destination) in remembered state. Signed-out users see the signed-out content, and signed-in
 * users see the shell with its router, mini-player and overlays. Dialogs for messages, missing
 * saved items, playlists and web sign-in are composed after either branch.
 */
package com.lorratix.streaming

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.view.WindowCompat
import com.lorratix.streaming.auth.ModernWebAuthBootstrap
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.Track
import com.lorratix.streaming.help.HelpIntroductionStore
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.playback.PlayerConnection
import com.lorratix.streaming.ui.AddToPlaylistDialog
import com.lorratix.streaming.ui.AppDestination
import com.lorratix.streaming.ui.FirstRunIntroduction
import com.lorratix.streaming.ui.FullScreenPlayer
import com.lorratix.streaming.ui.LocalAppDestinationHandler
import com.lorratix.streaming.ui.MiniPlayer
import com.lorratix.streaming.ui.PlayerUiCallbacks
import com.lorratix.streaming.ui.PristineAppShell
import com.lorratix.streaming.ui.PristineTheme
import com.lorratix.streaming.ui.SessionRecoveryNotice
import com.lorratix.streaming.ui.SignOutConfirmation
import com.lorratix.streaming.ui.toPlaybackQualityPreference
import com.lorratix.streaming.ui.toPlayerUiState

/** The app's one activity: it creates the view model, the player and the shell, and shows them. */
class MainActivity : AppCompatActivity() {
    /**
     * Obtained through viewModels, so the same view model lives on across configuration changes,
     * while a new player connection is built on each onCreate.
     */
    private val vm: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the app draw behind the system bars; the composables apply safeDrawingPadding
        // themselves where content must stay clear.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val player = PlayerConnection(this)
        val introductionStore = HelpIntroductionStore(this)
        setContent {
            PristineTheme {
                // Keyed on the player, so connect runs once when this content enters composition.
                // The returned result is what runs when it leaves composition or the key changes.
                DisposableEffect(player) {
                    player.connect()
                    PlayerReleaseResult(player)
                }
                Surface(Modifier.fillMaxSize()) {
                    PristineActivityContent(vm, player, introductionStore)
                }
            }
        }
    }
}

@Composable
private fun PristineActivityContent(
    vm: MainViewModel,
    player: PlayerConnection,
    introductionStore: HelpIntroductionStore,
) {
    val context = LocalContext.current
    val appState = vm.state.collectAsState()
    val libraryState = vm.libraryState.collectAsState()
    val playback = player.state.collectAsState()
    // The result callback ignores whether the permission was granted; the launcher is only handed
    // on to the signed-in content.
    val permissionLauncher = rememberLauncherForActivityResult(RequestPermission()) {}
    val showSignIn = remember { mutableStateOf(false) }
    val showSignedOutHelp = remember { mutableStateOf(false) }
    val showSignedOutIntroduction = remember { mutableStateOf(false) }
    // The store is read only on first composition, because remember keeps the initial value.
    // Later, the flag changes only through this state and the call to markComplete.
    val showIntroduction = remember { mutableStateOf(introductionStore.shouldShowAutomatically()) }
    val showNowPlaying = remember { mutableStateOf(false) }
    val showQueue = remember { mutableStateOf(false) }
    // Whichever of these two holds a value decides what the playlist picker adds; while both are
    // null the picker is hidden.
    val playlistTrack = remember { mutableStateOf<Track?>(null) }
    val playlistAlbum = remember { mutableStateOf<Album?>(null) }
    val destination = remember { mutableStateOf(AppDestination.Home) }
    // Handed to the web view client during sign-in, and shown above the web view whenever it holds
    // a message.
    val handoffError = remember { mutableStateOf<String?>(null) }
    val confirmSignOut = remember { mutableStateOf(false) }
    // Rebuilt on every recomposition from the latest playback state, with the queue-visible flag
    // folded in.
    val playerUiState = playback.value.toPlayerUiState(isQueueVisible = showQueue.value)
    // Remembered per player. The lambdas capture the state holders rather than their values, so
    // they still write to the current flags after recomposition.
    val callbacks = remember(player) {
        PlayerUiCallbacks(
            onOpenPlayer = { showNowPlaying.value = true },
            onClosePlayer = { showNowPlaying.value = false },
            onTogglePlayPause = player::togglePlayPause,
            onPrevious = player::previous,
            onNext = player::next,
            onSeekTo = player::seekTo,
            onSeekBy = player::seekBy,
            onShuffleChoice = player::setShuffleChoice,
            onProgression = player::setProgression,
            onQualityPreference = { player.setPlaybackQualityPreference(it.toPlaybackQualityPreference()) },
            onRetry = player::retry,
            onOpenQueue = { showQueue.value = true },
            onDismissQueue = { showQueue.value = false },
            onClearQueue = player::clearQueue,
            onPlayQueueItem = player::playQueueIndex,
            onMoveQueueItem = player::moveQueueItem,
            onRemoveQueueItem = player::removeQueueIndex,
        )
    }

    // Only one branch is composed at a time, and the branch switches whenever the loggedIn flag
    // changes.
    if (!appState.value.loggedIn) {
        PristineSignedOutContent(
            vm, showSignIn, showSignedOutHelp, showSignedOutIntroduction,
            introductionStore, showIntroduction, appState,
        ).Content()
    } else {
        // A back press closes an open album first. The collection handler is enabled only when no
        // album is open, so each press closes one level.
        BackHandler(appState.value.selectedAlbum != null, CloseAlbum(vm))
        BackHandler(appState.value.selectedAlbum == null && appState.value.collectionTitle != null, CloseCollection(vm))
        // Returns the router that is called inside the shell's column below. It receives the same
        // state holders that the dialogs composed here read.
        val router = PristineSignedInContent(
            vm, context, permissionLauncher, player, appState, playerUiState, showNowPlaying,
            showSignIn, showIntroduction, playback, libraryState, playlistTrack, playlistAlbum, destination,
        )
        // Descendants can change the destination through this local without being handed the state
        // holder.
        CompositionLocalProvider(LocalAppDestinationHandler provides { destination.value = it }) {
            // The mini-player slot is filled only while there is media, and the shell tells it
            // whether the layout is wide. onAccount reads the access at click time: a signed-in
            // account asks to confirm sign-out, and any other access opens the sign-in dialog.
            PristineAppShell(
                destination = destination.value,
                onDestination = { destination.value = it },
                miniPlayer = { wide -> if (playerUiState.hasMedia) MiniPlayer(playerUiState, callbacks, wide) },
                access = appState.value.accountAccess,
                onAccount = {
                    if (appState.value.accountAccess == AccountAccess.SignedIn) confirmSignOut.value = true
                    else showSignIn.value = true
                },
            ) {
                Column(Modifier.fillMaxSize()) {
                    // When a sign-in is required while the user is still logged in, a notice above
                    // the content reopens the sign-in dialog.
                    if (appState.value.signInRequired) SessionRecoveryNotice { showSignIn.value = true }
                    router()
                }
            }
        }
        // Both conditions must hold, so the full-screen player disappears once the media is gone,
        // even if its flag is still set.
        if (showNowPlaying.value && playerUiState.hasMedia) FullScreenPlayer(playerUiState, callbacks)
        if (confirmSignOut.value) {
            // Confirming clears the flag before calling logout, so the confirmation closes
            // whatever logout then does to the state.
            SignOutConfirmation(
                onDismiss = { confirmSignOut.value = false },
                onConfirm = {
                    confirmSignOut.value = false
                    vm.logout()
                },
            )
        }
        if (showIntroduction.value) {
            // Finishing marks the introduction complete in the store first, and then hides it.
            FirstRunIntroduction(onFinished = {
                introductionStore.markComplete()
                showIntroduction.value = false
            })
        }
    }
    // These dialogs are composed outside both branches, so they can appear whether or not the user
    // is signed in.
    MissingSavedItemDialogs(vm, appState.value)
    PlaylistPicker(vm, libraryState.value.playlists, playlistTrack, playlistAlbum)
    // Any view-model message is shown as an alert; both the Done button and dismissing the alert
    // call dismissMessage.
    appState.value.message?.let { message ->
        AlertDialog(
            onDismissRequest = vm::dismissMessage,
            confirmButton = { TextButton(onClick = vm::dismissMessage) { Text(tr("Done")) } },
            text = { Text(message) },
        )
    }
    if (showSignIn.value) {
        SignInDialog(vm, handoffError, onClose = { showSignIn.value = false })
    }
    // Restarts whenever either flag changes. Once the user is logged in with no sign-in required,
    // the sign-in dialog closes itself.
    LaunchedEffect(appState.value.loggedIn, appState.value.signInRequired) {
        if (appState.value.loggedIn && !appState.value.signInRequired) showSignIn.value = false
    }
}

@Composable
private fun MissingSavedItemDialogs(vm: MainViewModel, state: AppState) {
    // Each missing item gets its own dialog, so both can be open at once. The album's confirm
    // button removes the album by the id captured for this dialog, then clears the missing-album
    // state, which hides the dialog.
    state.missingSavedAlbumId?.let { albumId ->
        AlertDialog(
            onDismissRequest = DismissMissingSavedAlbumRef(vm),
            title = { Text(tr("Saved release")) },
            text = { Text(tr("This saved item is no longer available in the current catalogue.")) },
            confirmButton = {
                TextButton(onClick = {
                    RemoveSavedAlbum(vm)(albumId)
                    vm.dismissMissingSavedAlbum()
                }) { Text(tr("Remove from Library")) }
            },
            dismissButton = { TextButton(onClick = DismissMissingSavedAlbumRef(vm)) { Text(tr("Cancel")) } },
        )
    }
    state.missingSavedTrack?.let { missing ->
        AlertDialog(
            onDismissRequest = DismissMissingSavedTrackRef(vm),
            title = { Text(missing.track.title) },
            text = { Text(tr("This saved item is no longer available in the current catalogue.")) },
            confirmButton = {
                TextButton(onClick = RemoveMissingSavedTrackRef(vm)) { with(RemoveTrackLabel(missing)) { Content() } }
            },
            dismissButton = { TextButton(onClick = DismissMissingSavedTrackRef(vm)) { Text(tr("Cancel")) } },
        )
    }
}

@Composable
private fun PlaylistPicker(
    vm: MainViewModel,
    playlists: List<com.lorratix.streaming.library.LocalPlaylist>,
    playlistTrack: MutableState<Track?>,
    playlistAlbum: MutableState<Album?>,
) {
    val track = playlistTrack.value
    val album = playlistAlbum.value
    // Nothing is shown while neither a track nor an album is waiting to be added.
    if (track == null && album == null) return
    // Clearing both holders is what hides the dialog, whether after a choice, a new playlist or a
    // dismissal.
    val close = {
        playlistTrack.value = null
        playlistAlbum.value = null
    }
    // A track takes precedence over an album. When the track is null, the early return above
    // guarantees an album, so requireNotNull cannot fail.
    AddToPlaylistDialog(
        playlists = playlists,
        onSelect = { id ->
            if (track != null) vm.addTrackToPlaylist(id, track, track.albumId) else vm.addAlbumToPlaylist(id, requireNotNull(album))
            close()
        },
        onCreate = { name ->
            if (track != null) vm.createPlaylistWithTrack(name, track, track.albumId) else vm.createPlaylistWithAlbum(name, requireNotNull(album))
            close()
        },
        onDismiss = close,
    )
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun SignInDialog(vm: MainViewModel, handoffError: MutableState<String?>, onClose: () -> Unit) {
    // Turning off the platform default width lets the dialog fill the whole screen for the web
    // page.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize().safeDrawingPadding()) {
                Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(tr("Sign in to Pristine Classical"), Modifier.weight(1f).padding(start = 8.dp))
                    TextButton(onClick = onClose) { Text(tr("Close sign in")) }
                }
                handoffError.value?.let { Text(it, Modifier.padding(horizontal = 16.dp)) }
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        WebView(context).apply {
                            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            // JavaScript is turned on for the loaded page.
                            settings.javaScriptEnabled = true
                            // Cookies are accepted app-wide through the shared CookieManager.
                            CookieManager.getInstance().setAcceptCookie(true)
                            // Credentials the client reports are passed to the view model together
                            // with the streaming origin. A web session goes to loginFromWebSession
                            // instead.
                            webViewClient = SignInWebViewClient(
                                onCredentials = { id, secret -> vm.loginWithShopify(ModernWebAuthBootstrap.STREAMING_ORIGIN, id, secret) },
                                onModernSession = vm::loginFromWebSession,
                                handoffError = handoffError,
                            )
                            // The factory runs once, when the view is created, so the client is
                            // set and the first page loaded only then.
                            loadUrl(ModernWebAuthBootstrap.STREAMING_ORIGIN)
                        }
                    },
                )
            }
        }
    }
}
