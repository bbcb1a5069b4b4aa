/*
 * Reads dialog answers from JSON and turns them into a selectable list appended below the last
 * page of a StandardDialog. fromJson resolves each answer's code, text, event and condition, and
 * addAnswers draws the lines and installs an end action that maps input codes to answers. Pressing
 * an answer's own code, or confirming the current selection, triggers that answer's event on the
 * interactor. UP and DOWN rebuild the dialog with a new selection and start it through the dialog
 * controller. Each rebuild starts again from the original last page, so answer lines from the
 * earlier draw are not carried over.
 */
package torrotia.com.darkmagic.core.dialog.extend;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.dialog.DialogCharacter;
import torrotia.com.darkmagic.core.dialog.StandardDialog;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.event.CyclicGuardEvent;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.NullEvent;
import torrotia.com.darkmagic.core.event.bool.BoolExpression;
import torrotia.com.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.agent.control.InputReceiver;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.com.darkmagic.io.input.Input;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class Answer {

    /**
     * Input that picks this answer directly. When null, the answer is left out of the direct
     * lookup and can only be chosen by moving the selection and confirming.
     */
    private final Input.InputCode code;
    /**
     * key is the display name of code from Globals.input and is shown in brackets before the text;
     * it is null exactly when code is null.
     */
    private final String key, text;
    private final InteractorEvent event;
    private final BoolExpression condition;

    public static List<Answer> listFromJson(EventFactory eventFactory, ArrayNode json) {
        List<Answer> answers = new ArrayList<>();
        // Each array element must be a JSON object, or the cast throws.
        json.forEach(jsonAnswer -> answers.add(fromJson(eventFactory, (ObjectNode) jsonAnswer)));
        return answers;
    }

    public static Answer fromJson(EventFactory eventFactory, ObjectNode json) {

        // A missing code field gives null, while a value that names no InputCode constant makes
        // valueOf throw.
        Input.InputCode code = Optional.ofNullable(json.get("code")).map(c -> Input.InputCode.valueOf(c.asText())).orElse(null);

        // Only the first extracted text entry becomes the answer's line.
        String text = StandardDialogEvent.extractText(json).get(0);

        // An inline event object wins over eventReference, which is wrapped in a CyclicGuardEvent.
        // With neither field present, a NullEvent is used so the event is never null.
        InteractorEvent event = Optional.ofNullable(json.get("event"))
                .map(e -> (ObjectNode) e)
                .map(InteractorEvent::fromJson)
                .or(() -> Optional.ofNullable(json.get("eventReference"))
                        .map(ref ->  new CyclicGuardEvent(ref.asText())))
                .orElseGet(NullEvent::new);

        event.afterEventsLoaded(eventFactory);

        BoolExpression condition = BoolExpression.fromJsonOrTaut(json);

        return new Answer(code, text, event, condition);

    }

    public Answer(Input.InputCode code, String text, InteractorEvent event, BoolExpression condition) {
        this.code = code;
        this.key = Optional.ofNullable(code).map(c -> Globals.input.getInputName(c)).orElse(null);
        this.text = Objects.requireNonNull(text);
        this.event = Objects.requireNonNull(event);
        this.condition = Objects.requireNonNull(condition);
    }

    public InteractorEvent getEvent() {
        return event;
    }

    /**
     * Evaluates the condition anew on every call; addAnswers does not filter its list by it.
     */
    public boolean shouldActivate() {
        return condition.get();
    }

    /**
     * Returns the passed dialog unchanged only when answers is empty. selected is the highlighted
     * answer or null and is compared by identity with the list entries. Answer lines go on the
     * last page only.
     */
    public static StandardDialog addAnswers(Interactor interactor, StandardDialog dialog, List<Answer> answers, Answer selected) {

        if (answers.isEmpty()) {
            return dialog;
        }

        // TODO: Handle multiple pages! ??

        FontInstructionSet textSet = FontInstructionSet.normal();
        FontInstructionSet keySet = FontInstructionSet.ooc();
        // The dialog grows by one normal-font line per answer and moves up by the same amount.
        // With the normal line height of 24 and three answers, it becomes 72 pixels taller and
        // sits 72 pixels higher.
        int pixOffsetYForAnswers = answers.size() * textSet.getLineBreakHeight();
        PixelPoint dim = dialog.getDimension().add(PixelPoint.of(0, pixOffsetYForAnswers));
        PixelPoint pos = dialog.getPosition().subtract(PixelPoint.of(0, pixOffsetYForAnswers));

        // The page list is copied and its last page replaced by a new page holding a fresh copy of
        // the old instructions, so the passed dialog's pages do not receive the answer lines. A
        // dialog with no pages makes the get below throw.
        ArrayList<StandardDialog.Page> pages = new ArrayList<>(dialog.getPages());

        StandardDialog.Page oldLast = pages.get(pages.size()-1);
        StandardDialog.Page newLast = new StandardDialog.Page(pos, dim, new ArrayList<>(oldLast.getInstructions()));

        pages.remove(oldLast);
        pages.add(newLast);

        // Maps direct-select codes to answers; when two answers share a code, the later one wins.
        Map<Input.InputCode, Answer> answerMap = new HashMap<>();

        int offset = 0;
        for (Answer answer : answers) {

            if (answer.code != null) {
                answerMap.put(answer.code, answer);
            }

            // Lines start right below the old height. With a height of 100, answer 0 sits at y 100
            // and answer 1 at y 124.
            int offsetY = dialog.getDimension().getY() + (offset++ * textSet.getLineBreakHeight());
            PixelPoint offsetKey = PixelPoint.of(2, offsetY);
            PixelPoint offsetText = PixelPoint.of(40, offsetY);
            // Without a key, the text moves to the key's x of 2 instead of 40.
            if (answer.code == null) {
                offsetText = offsetKey;
            }
            else {
                String keyString = "(" + answer.key + ")";
                List<PositionedRenderInstruction> keyText = DialogCharacter.fromString(keySet, keyString, offsetKey, dim.getX());
                newLast.getInstructions().addAll(keyText);
            }

            // The selected answer is drawn in the ooc set instead of the normal one, which is what
            // shows the highlight.
            List<PositionedRenderInstruction> answerText = DialogCharacter.fromString(selected == answer ? keySet : textSet, answer.text, offsetText, dim.getX());
            newLast.getInstructions().addAll(answerText);
        }

        StandardDialog answerDialog = new StandardDialog(dialog.isBlocking(), dialog.isReelingDialog(), pages);
        // Returning true marks the code as handled, and false leaves it to the caller. The checks
        // run in order, so a direct code match beats confirming the selection.
        answerDialog.setEndAction(code -> {
            Answer answerForCode = answerMap.get(code);
            if (answerForCode != null) {
                Globals.soundInstructionService.play(StaticSoundAsset.menu5.config);
                answerForCode.event.trigger(interactor);
                return true;
            }
            else if (selected != null && (selected.code == code || code == Input.InputCode.OK || code == Input.InputCode.Y1)) {
                Globals.soundInstructionService.play(StaticSoundAsset.menu5.config);
                selected.event.trigger(interactor);
                return true;
            }
            else if (InputReceiver.isMove(code)) {
                Globals.soundInstructionService.play(StaticSoundAsset.menu5.config);
                // Move codes other than UP and DOWN keep index 0 and select the first answer.
                int index = 0;
                if (code == Input.InputCode.DOWN) {
                    // DOWN wraps: with three answers and the third selected, index 3 becomes 0.
                    // With nothing selected, it starts at the first answer.
                    index = selected == null ? 0 : answers.indexOf(selected) + 1;
                    if (index >= answers.size()) {
                        index = 0;
                    }
                }
                else if (code == Input.InputCode.UP){
                    // UP with nothing selected jumps to the last answer, and from the first answer
                    // it wraps to the last.
                    index = selected == null ? answers.size() -1 : answers.indexOf(selected) - 1;
                    if (index < 0) {
                        index = answers.size() - 1;
                    }
                }
                Answer sel = answers.get(index);
                // Rebuilt as a non-reeling dialog that holds only oldLast, the page without answer
                // lines, and then handed to the dialog controller. Pages before the last are not
                // part of the rebuilt dialog.
                StandardDialog newD = addAnswers(interactor, new StandardDialog(dialog.isBlocking(), false, List.of(oldLast)), answers, sel);
                Globals.logic.getDialogController().startDialog(newD);
                return true;
            }

            return false;
        });
        return answerDialog;
    }
}
