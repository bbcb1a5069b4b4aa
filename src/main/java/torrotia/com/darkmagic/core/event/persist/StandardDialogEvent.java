/*
 * Builds and starts a dialog from either a plain list of strings or a JSON definition, with
 * optional title, answers, font, size and an event to run when the dialog ends. For JSON
 * definitions, answers and the end event are resolved in afterEventsLoaded, and afterBoardInit
 * then passes board setup on to them. triggerInner assembles a fresh dialog from that state on
 * every firing. Text may be given inline or through the text reference service, and the static
 * helpers that read it are public for reuse.
 */
package torrotia.com.darkmagic.core.event.persist;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.dialog.StandardDialog;
import torrotia.com.darkmagic.core.dialog.extend.Answer;
import torrotia.com.darkmagic.core.dialog.extend.Title;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.agent.control.InputReceiver;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * A dialog event showing text with an optional title, answers and an event triggered when the dialog ends.
 */
public class StandardDialogEvent extends AbstractPersistableEvent {

    private final List<String> text;
    private final String title;
    /**
     * Kept raw until afterEventsLoaded, because building answers needs the event factory.
     */
    private final ArrayNode answersJson;
    /**
     * Null after the JSON constructor until afterEventsLoaded runs, so that call must come before
     * afterBoardInit and any trigger.
     */
    private List<Answer> answers;
    private final int defaultFont;
    protected int startingAnswerIndex;
    private final String endEventReference;
    private InteractorEvent endEvent;
    private final boolean isBlocking;
    private final StandardDialog.Size size;


    public StandardDialogEvent(List<String> text) {
        this(text, StandardDialog.Size.SMALL);
    }

    /**
     * Code-built dialog: no player restriction, an always-true condition, no answers or end event,
     * blocking, with font 1.
     */
    public StandardDialogEvent(List<String> text, StandardDialog.Size size) {
        this.text = text;
        this.title = null;
        this.answersJson = null;
        this.answers = Collections.emptyList();
        this.startingAnswerIndex = -1;
        this.defaultFont = 1;
        this.endEventReference = null;
        this.isBlocking = true;
        this.size = size;
    }

    public StandardDialogEvent(ObjectNode json) {
        super(json);
        this.text = extractText(json);
        // A literal title wins; otherwise titleReference is looked up and only its first line is
        // used.
        this.title = Optional.ofNullable(json.get("title")).map(JsonNode::asText)
                .or(() -> Optional.ofNullable(json.get("titleReference")).map(StandardDialogEvent::lookupSingle))
                .orElse(null);

        this.answersJson = (ArrayNode) Optional.ofNullable(json.get("answers")).orElse(null);
        this.startingAnswerIndex = Optional.ofNullable(json.get("startingAnswerIndex")).map(JsonNode::asInt).orElse(0);
        this.defaultFont = Optional.ofNullable(json.get("defaultFont")).map(JsonNode::asInt).orElse(1);
        this.endEventReference = Optional.ofNullable(json.get("endEventReference")).map(JsonNode::asText).orElse(null);
        this.isBlocking = Optional.ofNullable(json.get("isBlocking")).map(JsonNode::asBoolean).orElse(true);
        // The size text must match a StandardDialog.Size constant name exactly, or valueOf throws
        // IllegalArgumentException.
        this.size = Optional.ofNullable(json.get("size"))
                .map(JsonNode::asText)
                .map(StandardDialog.Size::valueOf)
                .orElse(StandardDialog.Size.SMALL);
    }

    @Override
    public void afterEventsLoaded(EventFactory eventFactory) {
        answers = Optional.ofNullable(answersJson)
                .map(a -> Answer.listFromJson(eventFactory, a))
                .orElse(Collections.emptyList());
        // Without answers no index can be valid, so -1 marks that none starts selected.
        if (answers.isEmpty()) {
            startingAnswerIndex = -1;
        }

        // The end event gets its own afterEventsLoaded call, since it is created here from its
        // reference.
        Optional.ofNullable(endEventReference).map(eventFactory::create).ifPresent(v -> {
            v.afterEventsLoaded(eventFactory);
            endEvent = v;
        });
    }

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        Require.notNull(board);
        // Passes the same board and position to every answer's event and to the end event.
        answers.forEach(a -> a.getEvent().afterBoardInit(board, position));
        Optional.ofNullable(endEvent).ifPresent(ev -> ev.afterBoardInit(board, position));
    }

    @Override
    public void triggerInner(Interactor interactor) {
        var set = FontInstructionSet.byNumber(defaultFont);
        var dialog = StandardDialog.builder()
                .withBlocking(isBlocking)
                .withDefaultFont(set)
                .withText(text)
                .withSize(size)
                .get();
        dialog = Title.addTitle(dialog, title);

        // Only show answers that should be activated.
        var filteredAnswers = answers.stream()
                .filter(Answer::shouldActivate)
                .collect(Collectors.toList());
        // startingAnswerIndex indexes the filtered list; outside it, no answer starts selected. With
        // three answers and the first filtered out, index 0 selects the second answer.
        dialog = Answer.addAnswers(interactor, dialog, filteredAnswers,
                startingAnswerIndex < 0 || startingAnswerIndex >= filteredAnswers.size() ? null : filteredAnswers.get(startingAnswerIndex));

        if (endEvent != null) {
            // Movement codes leave the dialog open; any other code fires the end event with the
            // same interactor that triggered this one.
            dialog.setEndAction(code -> {
                if (InputReceiver.isMove(code)) {
                    return false;
                }
                this.endEvent.trigger(interactor);
                return true;
            });
        }

        Globals.logic.getDialogController().startDialog(dialog);
    }

    public static List<String> extractText(JsonNode json) {
        var jText = json.get("text");
        var jTextReference = json.get("textReference");
        if (jText != null) {
            // text and textReference are mutually exclusive; exactly one must be present.
            Require.isTrue(jTextReference == null);
            return jsonToText(jText);
        } else {
            Require.notNull(jTextReference);  // Require one to exist.
            return lookup(jTextReference);
        }
    }

    private static List<String> jsonToText(JsonNode jText) {
        return stringsFromTextOrArray(jText).collect(Collectors.toList());
    }

    /**
     * A string yields one line and an array yields one line per element via asText, so ["a", "b"]
     * gives two lines; any other node type throws IllegalStateException carrying the node's text.
     */
    public static Stream<String> stringsFromTextOrArray(JsonNode jText) {
        if (jText.isTextual()) {
            return Stream.of(jText.asText());
        } else if (jText.isArray()) {
            return StreamSupport.stream(jText.spliterator(), false).map(JsonNode::asText);
        } else {
            throw new IllegalStateException("" + jText);
        }
    }

    private static List<String> lookup(JsonNode refText) {
        // References must be strings naming an entry in the text reference service.
        if (!refText.isTextual()) {
            throw new IllegalStateException("" + refText);
        }
        return Globals.textReferenceService.get(refText.asText());
    }

    private static String lookupSingle(JsonNode refText) {
        // Only the first line of the referenced text is returned; an empty entry fails on get(0).
        return Globals.textReferenceService.get(refText.asText()).get(0);
    }

}
