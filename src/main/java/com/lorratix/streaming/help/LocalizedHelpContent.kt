/*
 * Builds the full in-app help manual and the introduction steps as plain data objects, sending
 * every piece of reader-facing English text through the supplied tr function. Both public
 * properties and the private icon list are computed getters, so each read calls tr again and
 * returns freshly built objects instead of a cached copy. The catalogue getter reads the icon list
 * to fill the player icon topic, and that is the only place one member uses another. Section ids,
 * topic ids and search keywords are literals never passed to tr, so they stay identical in every
 * language.
 */
package com.lorratix.streaming.help

/**
 * The only state is tr, which is held privately and called only while one of the getters runs,
 * never at construction. Each call passes the exact English sentence as its argument, so rewording
 * any text here, even its punctuation, changes the string tr is asked to handle. With nothing
 * cached, one instance can be read many times, and each read reflects whatever tr returns at that
 * moment. Which language appears depends wholly on the function passed in. Because the class is
 * internal, it is visible only within its module.
 */
internal class LocalizedHelpContent(private val tr: (String) -> String) {
    /**
     * Returns three steps in a fixed order: find, play, then build the library. Each is an
     * IntroductionStep of a translated heading and a translated body sentence, rebuilt on every
     * access. The wording overlaps with the catalogue: the second step names the mini-player and
     * Now Playing screen covered by the mini-and-full-player topic, and the third sends readers to
     * Help, where library-favourites and playlists describe the heart and playlists in full.
     * Changing a feature name therefore means editing matching sentences in both properties so the
     * introduction and the manual keep using the same terms.
     */
    val introductionSteps: List<IntroductionStep>
        get() = listOf(
        IntroductionStep(tr("Find music"), tr("Start with Home, browse the catalogue by album or musician, or search for a title, name or Pristine catalogue number.")),
        IntroductionStep(tr("Play and control music"), tr("Open a release and choose Play album or an individual track. The mini-player keeps essential controls nearby; select it for the full Now Playing screen.")),
        IntroductionStep(tr("Build Your Library"), tr("Use the heart to save favourite albums and tracks, and arrange music into your own playlists. The complete manual is always available from Help."))
    )

    /**
     * Returns a HelpCatalogue of four sections keyed getting-started, player, library and support,
     * holding four, three, three and four topics, fourteen in all. Each HelpTopic is built
     * positionally as id, title, summary, keywords, blocks, and every one passes the same
     * translated string as both title and summary. Each keyword set holds the id with hyphens
     * turned to spaces, so find-and-open-music gives find and open music. Signing-in,
     * catalogue-directories and connection-and-playback also add terms such as login, composer or
     * offline, all lowercase English literals. Most topics have one paragraph; signing-in and
     * playlists have two, and player-icon-guide follows its paragraph with the icon list.
     */
    val catalogue: HelpCatalogue
        get() = HelpCatalogue(
        title = tr("Pristine Streaming Guide"),
        introduction = tr("A calm guide to finding, playing and organising your music. This manual and its search work without an internet connection."),
        sections = listOf(
            HelpSection("getting-started", tr("Getting started"), listOf(
                HelpTopic(
                    "signing-in",
                    tr("Signing in"),
                    tr("Signing in"),
                    setOf("signing in", "login", "password", "logout"),
                    listOf(
                        HelpBlock.Paragraph(tr("Choose Continue with Pristine Classical and sign in with your usual website account. After authentication the sign-in page closes automatically and the native player returns. Your password is not stored by the player.")),
                        HelpBlock.Paragraph(tr("You should normally stay signed in after closing the app, locking your screen, restarting your device or installing an update. Losing internet does not mean you must sign in again. Use Sign in or Sign out in the main app controls: at the bottom of the tablet navigation rail or in the phone header. Sign out asks for confirmation. If your session expires, choose Sign in beside the message; your Library and playback queue are retained."))
                    )
                ),
                HelpTopic(
                    "find-and-open-music",
                    tr("Opening a release"),
                    tr("Opening a release"),
                    setOf("find and open music"),
                    listOf(HelpBlock.Paragraph(tr("Home highlights new and archive releases. Browse offers albums, new releases, composers, artists and ensembles. Tap artwork or a release title to open its information and track list. Catalogue names and titles are kept in their original language.")))
                ),
                HelpTopic(
                    "play-an-album",
                    tr("Playing an album"),
                    tr("Playing an album"),
                    setOf("play an album"),
                    listOf(HelpBlock.Paragraph(tr("Play album starts the programme in order. Tap an individual track to start there. Music continues when you use another app or lock the screen. Headset, Bluetooth and Android media controls operate the same player. A connection is required for audio in this player; saving a favourite does not download music.")))
                ),
                HelpTopic(
                    "using-search",
                    tr("Using Search"),
                    tr("Using Search"),
                    setOf("using search"),
                    listOf(HelpBlock.Paragraph(tr("Search accepts album and track titles, musician names and catalogue numbers such as PASC193. Results are grouped by albums, tracks and people. A shorter distinctive word often helps. Help has its own separate search, which searches the manual in your selected language.")))
                ))
            ),
            HelpSection("player", tr("Player controls"), listOf(
                HelpTopic(
                    "player-icon-guide",
                    tr("Player icon guide"),
                    tr("Player icon guide"),
                    setOf("player icon guide"),
                    listOf(
                        HelpBlock.Paragraph(tr("The symbols below are the same controls used in the player. A highlighted shuffle or repeat button indicates that mode is active. Drag the progress slider to move within a track; the time labels show your position and remaining time.")),
                        HelpBlock.Icons(iconGuide)
                    )
                ),
                HelpTopic(
                    "mini-and-full-player",
                    tr("Mini-player and Now Playing"),
                    tr("Mini-player and Now Playing"),
                    setOf("mini and full player"),
                    listOf(HelpBlock.Paragraph(tr("The mini-player stays near the bottom while you explore. Tap its title or artwork to open Now Playing, with artwork, quality, seeking, shuffle, repeat and queue controls. Use the downward arrow or Android Back to return without stopping music.")))
                ),
                HelpTopic(
                    "the-queue",
                    tr("The queue"),
                    tr("The queue"),
                    setOf("the queue"),
                    listOf(HelpBlock.Paragraph(tr("What plays next? lets you stop after one track or an album, continue to the next album in the list you started from, or repeat a track or album. Your choices are remembered. Continuous playback stops when that list ends.")))
                )
            )),
            HelpSection("library", tr("Your Library"), listOf(
                HelpTopic(
                    "catalogue-directories",
                    tr("Catalogue directories and A–Z"),
                    tr("Catalogue directories and A–Z"),
                    setOf("catalogue directories", "composer", "artist", "ensemble"),
                    listOf(HelpBlock.Paragraph(tr("Browse has complete composer, artist and ensemble directories. Filter names with the search box, choose alphabetical or catalogue order, and use a letter to jump. Open a name to see its releases. If a familiar name seems missing, refresh the catalogue rather than signing out.")))
                ),
                HelpTopic(
                    "library-favourites",
                    tr("Favourites in Your Library"),
                    tr("Favourites in Your Library"),
                    setOf("library favourites"),
                    listOf(HelpBlock.Paragraph(tr("The heart on a release saves or removes that album. The heart in Now Playing saves or removes the current track; Track options offers the same action. A filled heart means saved. Your Library separates Albums, Tracks and Playlists. These lists are private on this device and survive closing the app and normal updates; they do not synchronise to other devices or download audio.")))
                ),
                HelpTopic(
                    "playlists",
                    tr("Playlists"),
                    tr("Playlists"),
                    setOf("playlists"),
                    listOf(
                        HelpBlock.Paragraph(tr("Long press a saved album to remove it from Library, even if it no longer opens. Long press a playlist to delete it after confirmation, or a track inside it to remove just that track.")),
                        HelpBlock.Paragraph(tr("Create a playlist in Your Library, then use Add to playlist on a release or track. You can also create a playlist while adding music. Open a playlist to play, rename or delete it, or move and remove tracks through their options. Deleting a playlist does not remove the recordings from the Pristine catalogue."))
                    )
                ))
            ),
            HelpSection("support", tr("Troubleshooting"), listOf(
                HelpTopic(
                    "mp3-and-flac",
                    tr("MP3 and FLAC"),
                    tr("MP3 and FLAC"),
                    setOf("mp3 and flac"),
                    listOf(HelpBlock.Paragraph(tr("FLAC is lossless audio and uses more data. MP3 uses less data and can suit mobile connections. Tap the quality control in Now Playing to choose Auto, FLAC only or MP3 only. Auto tries FLAC first and can fall back to MP3. The status also shows what is actually playing. Changing quality keeps your position where possible.")))
                ),
                HelpTopic(
                    "connection-and-playback",
                    tr("Connection and playback"),
                    tr("Connection and playback"),
                    setOf("connection and playback", "offline", "airplane", "internet"),
                    listOf(HelpBlock.Paragraph(tr("If music stops, check volume, Bluetooth output and your connection. Retry playback, or try MP3 on a slow connection. This player cannot start new audio offline, but saved Library lists and Help remain on your device. A temporary service outage or lost signal is not a reason to sign out.")))
                ),
                HelpTopic(
                    "refresh-catalogue",
                    tr("Refresh catalogue"),
                    tr("Refresh catalogue"),
                    setOf("refresh catalogue"),
                    listOf(HelpBlock.Paragraph(tr("Refresh catalogue updates recordings, composers and performers if something seems missing. In Browse, tap Refresh catalogue or pull the list down. The previous complete information stays usable while all pages download. Refresh continues in the background with a connection and retries later if interrupted. Failed or incomplete updates never replace a complete saved list.")))
                ),
                HelpTopic(
                    "account-and-version",
                    tr("Account, appearance and version"),
                    tr("Account, appearance and version"),
                    setOf("account and version"),
                    listOf(HelpBlock.Paragraph(tr("Use Sign in or Sign out from the main app controls, not from Help. Language / Appearance is available before sign-in and in Help. Choose System language or an explicit language. System, Light and Dark appearance choices are remembered. Changes do not sign you out or stop music. Help shows the app version and support information. When reporting a problem, include device model, Android version, language, theme and steps; never send passwords, cookies or keys. Install updates over the existing app: uninstalling removes local app data.")))
                )
            ))
        )
    )

    /**
     * Builds eleven HelpIconExplanation entries, one per HelpPlayerIcon value named here, each
     * with a translated label and a translated description. The catalogue wraps this list in a
     * HelpBlock.Icons block for the player-icon-guide topic. As a getter it runs only when
     * catalogue is read, so declaring it after catalogue cannot expose an uninitialised value. The
     * REPEAT entry is labelled What plays next? and its description repeats the-queue topic's
     * paragraph word for word, so both reach tr with the same argument. Editing only one makes the
     * icon guide and that topic read differently.
     */
    private val iconGuide: List<HelpIconExplanation>
        get() = listOf(
            HelpIconExplanation(HelpPlayerIcon.PLAY, tr("Play"), tr("Start or resume the selected music.")),
            HelpIconExplanation(HelpPlayerIcon.PAUSE, tr("Pause playback"), tr("Pause without losing your place.")),
            HelpIconExplanation(HelpPlayerIcon.PREVIOUS, tr("Previous track"), tr("Return to the start or the preceding track.")),
            HelpIconExplanation(HelpPlayerIcon.NEXT, tr("Next track"), tr("Move to the following track.")),
            HelpIconExplanation(HelpPlayerIcon.BACK_TEN, tr("Replay 10 seconds"), tr("Move ten seconds backward within the track.")),
            HelpIconExplanation(HelpPlayerIcon.FORWARD_TEN, tr("Forward 10 seconds"), tr("Move ten seconds forward within the track.")),
            HelpIconExplanation(HelpPlayerIcon.SHUFFLE, tr("Shuffle"), tr("Choose Shuffle off, Shuffle tracks or Shuffle albums. Album shuffle changes the order of albums, but keeps the movements within each album in their proper order.")),
            HelpIconExplanation(HelpPlayerIcon.REPEAT, tr("What plays next?"), tr("What plays next? lets you stop after one track or an album, continue to the next album in the list you started from, or repeat a track or album. Your choices are remembered. Continuous playback stops when that list ends.")),
            HelpIconExplanation(HelpPlayerIcon.QUEUE, tr("Queue"), tr("See and change what will play next.")),
            HelpIconExplanation(HelpPlayerIcon.FAVOURITE, tr("Favourite"), tr("Save or remove this album or track in Your Library.")),
            HelpIconExplanation(HelpPlayerIcon.MORE, tr("More/options"), tr("Open actions such as playlist, queue, move and remove."))
        )
}
