/*
 * Renders the help area and the first-run introduction. HelpScreen owns the saveable search text
 * and the id of the open topic. While no topic is open it shows HelpHome, which lists either
 * search results or catalogue sections. Once a topic is open it shows HelpTopicReader, which lays
 * out that topic's blocks as lazy items. A topic click flows upward only as an id, and both the
 * reader's back arrow and the system back press clear that id. FirstRunIntroduction pages through
 * introduction steps in a full-screen dialog, and every way out of it is routed to the single
 * onFinished callback.
 */
package com.lorratix.streaming.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.lorratix.streaming.help.HelpBlock
import com.lorratix.streaming.help.HelpCatalogue
import com.lorratix.streaming.help.HelpIconExplanation
import com.lorratix.streaming.help.HelpPlayerIcon
import com.lorratix.streaming.help.HelpSearchResult
import com.lorratix.streaming.help.HelpTopic
import com.lorratix.streaming.help.IntroductionStep
import com.lorratix.streaming.help.V1HelpContent
import com.lorratix.streaming.help.searchHelpTopics
import com.lorratix.streaming.i18n.tr

/**
 * Keeps the search query and the open topic id in saveable state, picks the home list or the
 * reader from that id, and sends back presses to whichever level is showing; the topic is looked
 * up from the catalogue again on every composition, so only the id has to be saved.
 */
@Composable
fun HelpScreen(
    onShowIntroduction: () -> Unit,
    modifier: Modifier = Modifier,
    catalogue: HelpCatalogue = V1HelpContent.catalogue,
    onBack: (() -> Unit)? = null,
    content: @Composable () -> Unit = {
        Text(
            text = tr("Help and device-specific instructions are available below."),
            color = pristineTextMuted,
            style = MaterialTheme.typography.bodyMedium
        )
    },
) {
    // The query lives here rather than in HelpHome, so it survives while a topic is open; closing
    // the reader shows the same search and the same results again.
    var query by rememberSaveable { mutableStateOf("") }
    // Only the id is stored, because a String can be saved by rememberSaveable without any custom
    // saver, while a HelpTopic object cannot.
    var topicId by rememberSaveable { mutableStateOf<String?>(null) }
    val selectedTopic = topicId?.let(catalogue::topic)
    // The two back handlers have mutually exclusive conditions, so their registration order never
    // matters: with a topic open, back closes it; on the home list, back calls onBack. When onBack
    // is null on the home list, neither handler is enabled and the press goes to the next handler
    // outside this screen.
    BackHandler(enabled = selectedTopic != null) { topicId = null }
    BackHandler(enabled = selectedTopic == null && onBack != null) { onBack?.invoke() }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(pristineInk),
        contentAlignment = Alignment.TopCenter
    ) {
        // If the id is null, or the catalogue lookup yields null, the home list is shown as if no
        // topic had been chosen.
        if (selectedTopic != null) {
            HelpTopicReader(topic = selectedTopic, onBack = { topicId = null })
        } else {
            // onTopicClick keeps only the topic's id, so the next composition finds the topic
            // through the catalogue lookup above.
            HelpHome(
                catalogue = catalogue,
                query = query,
                onQueryChange = { query = it },
                onTopicClick = { topicId = it.id },
                onShowIntroduction = onShowIntroduction,
                onBack = onBack,
                content = content
            )
        }
    }
}

/**
 * Builds the home list from top to bottom: a header, the search bar, then either the search
 * results or every section with its topics, and finally the offline note at the end.
 */
@Composable
private fun HelpHome(
    catalogue: HelpCatalogue,
    query: String,
    onQueryChange: (String) -> Unit,
    onTopicClick: (HelpTopic) -> Unit,
    onShowIntroduction: () -> Unit,
    onBack: (() -> Unit)?,
    content: @Composable () -> Unit
) {
    // The results are recomputed only when the catalogue or the query changes. They are computed
    // even for a blank query, but in that case they are never read.
    val results = remember(catalogue, query) { searchHelpTopics(catalogue.topics, query) }
    LazyColumn(
        modifier = Modifier
            .widthIn(max = 720.dp)
            .fillMaxWidth(),
        contentPadding = PaddingValues(start = 22.dp, top = 23.dp, end = 22.dp, bottom = 40.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            HelpHomeHeader(content = content)
        }
        item {
            // onBack is handed on as onClose unchanged, so the search bar receives null whenever
            // HelpScreen was given no back action.
            HelpHomeSearchBar(
                catalogue = catalogue,
                query = query,
                onQueryChange = onQueryChange,
                onShowIntroduction = onShowIntroduction,
                onClose = onBack
            )
        }
        // isNotBlank treats a query made only of whitespace, such as "  ", as empty, so the
        // section list is shown instead of zero results.
        if (query.isNotBlank()) {
            item {
                HelpHomeResultsLabel(results = results)
            }
            // Each result row is keyed by its topic id, and LazyColumn rejects duplicate keys, so
            // the result list must not contain the same topic twice.
            items(
                count = results.size,
                key = { index -> results[index].topic.id }
            ) { index ->
                HelpSearchResultRow(result = results[index], onTopicClick = onTopicClick)
            }
            // With no matches, the results label still appears, followed by the hint to shorten
            // the term.
            if (results.isEmpty()) {
                item { HelpEmptySearch() }
            }
        } else {
            // Topic rows are keyed by bare id across all sections, so an id must not appear in two
            // sections. The "section-" prefix keeps a header's key apart from the topic ids.
            catalogue.sections.forEach { section ->
                item(key = "section-${section.id}") {
                    HelpHomeSectionHeader(section = section)
                }
                items(
                    count = section.topics.size,
                    key = { index -> section.topics[index].id }
                ) { index ->
                    HelpTopicListItem(topic = section.topics[index], onClick = onTopicClick)
                }
            }
        }
        // The offline note is always the last item, whether the list shows search results or
        // sections.
        item {
            HelpCharter()
        }
    }
}

/**
 * Uses the text the search matched as the supporting line, so the user can see why this topic came
 * up.
 */
@Composable
internal fun HelpSearchResultRow(
    result: HelpSearchResult,
    onTopicClick: (HelpTopic) -> Unit,
) {
    HelpTopicRow(
        topic = result.topic,
        supportingText = result.matchedText,
        onClick = onTopicClick
    )
}

/**
 * The whole surface is one click target, and it hands the topic back to the caller. The supporting
 * text is cut to two lines with an ellipsis, so long matches keep every row short.
 */
@Composable
internal fun HelpTopicRow(
    topic: HelpTopic,
    supportingText: String,
    onClick: (HelpTopic) -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick(topic) },
        shape = RoundedCornerShape(11.dp),
        color = pristineSurfaceRaised,
        contentColor = pristineIvory
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = topic.title, style = MaterialTheme.typography.titleMedium)
                Text(
                    text = supportingText,
                    color = pristineTextMuted,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 3.dp)
                )
            }
            // The arrow is decorative (contentDescription null), so screen readers read only the
            // title and the supporting text. The AutoMirrored icon flips to point the other way in
            // right-to-left layouts.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = null,
                tint = pristineGold,
                modifier = Modifier
                    .padding(start = 10.dp)
                    .size(20.dp)
            )
        }
    }
}

/**
 * Turns each block into lazy items: one item for a heading or a paragraph, and one item per entry
 * for bullets and icons. Keys include the block's index, so two headings with identical text still
 * get distinct keys.
 */
@Composable
private fun HelpTopicReader(topic: HelpTopic, onBack: () -> Unit) {
    LazyColumn(
        modifier = Modifier
            .widthIn(max = 720.dp)
            .fillMaxWidth(),
        contentPadding = PaddingValues(start = 22.dp, top = 8.dp, end = 22.dp, bottom = 48.dp),
        verticalArrangement = Arrangement.spacedBy(13.dp)
    ) {
        item {
            HelpTopicHeader(topic = topic, onBack = onBack)
        }
        topic.blocks.forEachIndexed { index, block ->
            when (block) {
                is HelpBlock.Heading -> item(key = "heading-$index") {
                    HelpBlockHeading(block)
                }
                is HelpBlock.Paragraph -> item(key = "paragraph-$index") {
                    HelpBlockParagraph(block)
                }
                is HelpBlock.Bullets -> items(
                    count = block.items.size
                ) { itemIndex ->
                    HelpBulletItem(text = block.items[itemIndex])
                }
                is HelpBlock.Icons -> items(
                    count = block.items.size,
                    key = { itemIndex -> "icon-$index-${block.items[itemIndex].icon}" }
                ) { itemIndex ->
                    HelpIconRow(block.items[itemIndex])
                }
            }
        }
    }
}

/**
 * Shows one player control: its vector inside a tinted circle, then the label and the explanation.
 * The icon carries no content description, so the label is what gets announced.
 */
@Composable
private fun HelpIconRow(item: HelpIconExplanation) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = pristineSurfaceRaised
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A fixed 45dp circle filled with gold at 13% alpha keeps every icon column the same
            // width, however wide each vector is.
            Box(
                modifier = Modifier
                    .size(45.dp)
                    .background(pristineGold.copy(alpha = 0.13f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = item.icon.imageVector(),
                    contentDescription = null,
                    tint = pristineGold,
                    modifier = Modifier.size(24.dp)
                )
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 14.dp)
            ) {
                Text(text = item.label, style = MaterialTheme.typography.titleMedium)
                Text(
                    text = item.explanation,
                    color = pristineTextMuted,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
        }
    }
}

/**
 * Reached only when a non-blank query returns no topics.
 */
@Composable
private fun HelpEmptySearch() {
    Text(
        text = tr("Try a shorter term, such as player, album, quality or sign in."),
        color = pristineTextMuted,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * Shown below both the search results and the section list.
 */
@Composable
private fun HelpCharter() {
    Text(
        text = tr("This guide is stored on your device and requires no internet connection."),
        color = pristineTextMuted,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(top = 18.dp)
    )
}

/**
 * The heading() semantics let screen-reader users move from one heading to the next within the
 * reader.
 */
@Composable
private fun HelpBlockHeading(block: HelpBlock.Heading) {
    Text(
        text = block.text,
        color = pristineGold,
        style = MaterialTheme.typography.titleLarge,
        modifier = Modifier
            .padding(top = 8.dp)
            .semantics { heading() }
    )
}

@Composable
private fun HelpBlockParagraph(block: HelpBlock.Paragraph) {
    Text(text = block.text, color = pristineIvory, style = MaterialTheme.typography.bodyLarge)
}

/**
 * The bullet is its own Text, so wrapped lines of the item stay aligned with the text's start
 * instead of running under the bullet. Top alignment keeps the bullet level with the first line.
 */
@Composable
private fun HelpBulletItem(text: String) {
    Row(verticalAlignment = Alignment.Top) {
        Text(text = "•", color = pristineGold, style = MaterialTheme.typography.bodyLarge)
        Text(
            text = text,
            color = pristineIvory,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.padding(start = 10.dp)
        )
    }
}

/**
 * Maps each help icon to a Material vector. Because this when is an expression without an else
 * branch, a new HelpPlayerIcon value will not compile until it gets a branch here.
 */
private fun HelpPlayerIcon.imageVector() = when (this) {
    HelpPlayerIcon.PLAY -> Icons.Default.PlayArrow
    HelpPlayerIcon.PAUSE -> Icons.Default.Pause
    HelpPlayerIcon.PREVIOUS -> Icons.Default.SkipPrevious
    HelpPlayerIcon.NEXT -> Icons.Default.SkipNext
    HelpPlayerIcon.BACK_TEN -> Icons.Default.Replay10
    HelpPlayerIcon.FORWARD_TEN -> Icons.Default.Forward10
    HelpPlayerIcon.SHUFFLE -> Icons.Default.Shuffle
    HelpPlayerIcon.REPEAT -> Icons.Default.Repeat
    HelpPlayerIcon.QUEUE -> Icons.AutoMirrored.Filled.QueueMusic
    HelpPlayerIcon.FAVOURITE -> Icons.Default.FavoriteBorder
    HelpPlayerIcon.MORE -> Icons.Default.MoreVert
}

/**
 * Shows one step at a time in a full-screen dialog. The main button advances the page and, on the
 * last step, calls onFinished; Skip and dismissing the dialog also call onFinished. Nothing here
 * hides the dialog, so the caller has to stop composing it in response to onFinished.
 */
@Composable
fun FirstRunIntroduction(
    steps: List<IntroductionStep> = V1HelpContent.introductionSteps,
    onFinished: () -> Unit
) {
    // The state object is kept as well as the delegated page variable, because it is passed to
    // FirstRunNavButtonContent; both read and write the same saved value.
    val pageState = rememberSaveable { mutableIntStateOf(0) }
    var page by pageState
    // coerceIn clamps a restored page to the current list: a saved page 5 with three steps shows
    // steps[2]. steps must not be empty, because coerceIn throws for an empty range.
    val current = steps[page.coerceIn(steps.indices)]
    // Dismissing the dialog by back or outside tap counts as finishing, the same as Skip
    // introduction and Start listening.
    Dialog(
        onDismissRequest = onFinished,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // usePlatformDefaultWidth = false plus fillMaxSize lets the background cover the whole
        // window, while safeDrawingPadding keeps the content clear of system bars and cutouts.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(pristineInk)
                .safeDrawingPadding(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .widthIn(max = 620.dp)
                    .fillMaxWidth()
                    .padding(26.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.End
                ) {
                    TextButton(onClick = onFinished) {
                        Text(tr("Skip introduction"), style = MaterialTheme.typography.labelLarge)
                    }
                }
                // The weighted, scrollable middle column keeps the Skip row and the Next
                // button on screen while long step text scrolls.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(vertical = 26.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.HelpOutline,
                        contentDescription = null,
                        tint = pristineGold,
                        modifier = Modifier.size(46.dp)
                    )
                    Text(
                        text = "PRISTINE",
                        color = pristineGold,
                        style = MaterialTheme.typography.labelMedium,
                        letterSpacing = 2.4.sp,
                        modifier = Modifier.padding(top = 22.dp)
                    )
                    Text(
                        text = current.title,
                        style = MaterialTheme.typography.headlineLarge,
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .semantics { heading() }
                    )
                    Text(
                        text = current.body,
                        color = pristineTextMuted,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.padding(top = 13.dp)
                    )
                    Row(
                        modifier = Modifier.padding(top = 28.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // One dot is drawn per step; the dot for the current page is larger (10dp
                        // rather than 8dp) and gold.
                        steps.indices.forEach { index ->
                            val selected = index == page
                            Box(
                                modifier = Modifier
                                    .size(if (selected) 10.dp else 8.dp)
                                    .background(
                                        color = if (selected) pristineGold else pristineDivider,
                                        shape = CircleShape
                                    )
                            )
                        }
                    }
                    // page is zero-based, so page 0 of three steps reads "Step 1 of 3".
                    Text(
                        text = tr("Step %1\$s of %2\$s", page + 1, steps.size),
                        color = pristineTextMuted,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(top = 10.dp)
                    )
                }
                // With three steps the clicks go from page 0 to 1 to 2; on page 2, which is
                // lastIndex, the click calls onFinished instead of moving to page 3.
                Button(
                    onClick = { if (page == steps.lastIndex) onFinished() else page++ },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 54.dp)
                ) {
                    // Receives the Button's RowScope as this, together with the step list and the
                    // shared page state.
                    FirstRunNavButtonContent(this, steps, pageState)
                }
                Text(
                    text = tr("You can reopen this introduction from Help at any time."),
                    color = pristineTextMuted,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 12.dp, bottom = 5.dp)
                )
            }
        }
    }
}
