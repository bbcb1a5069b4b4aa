/*
 * Shows a sequence of blocking dialogs, each with its own font number and text taken from the JSON
 * dialogs array.
 */
package torrotia.com.darkmagic.core.event.persist;

import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.dialog.StandardDialog;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.matter.agent.control.InputReceiver;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public class MixedDialogEvent extends AbstractPersistableEvent {

    private final List<Tuple<Integer, String>> dialogs = new ArrayList<>();
    
    public MixedDialogEvent(ObjectNode json) {
        super(json);
        // Each entry needs both defaultFont and text.
        json.get("dialogs").forEach(node -> 
                dialogs.add(Tuple.of(node.get("defaultFont").asInt(), node.get("text").asText())));
    }
    
    @Override
    public void triggerInner(Interactor interactor) {
        StandardDialog prev = null;
        // Only the first dialog starts directly; each later one is started by the end action of
        // the one before it, so they appear in JSON order.
        for (var tup: dialogs) {
            var d = StandardDialog.builder()
                    .withBlocking(true)
                    .withDefaultFont(FontInstructionSet.byNumber(tup.a))
                    .withText(tup.b)
                    .get();
            if (prev != null) {
                prev.setEndAction(code -> {
                    // Movement input neither closes the dialog nor advances the chain; any other
                    // code starts the next one.
                    if (InputReceiver.isMove(code)) {
                        return false; 
                    }
                    Globals.logic.getDialogController().startDialog(d);
                    return true;
                });
            }
            else {
                Globals.logic.getDialogController().startDialog(d);
            }
            prev = d;
        }
    }

}
