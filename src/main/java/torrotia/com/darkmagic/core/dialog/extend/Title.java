/*
 * Puts a title line in the ooc font at the top of every page of a dialog, pushing the page content
 * down and growing each page to make room. A null title leaves the dialog unchanged.
 */
package torrotia.com.darkmagic.core.dialog.extend;

import torrotia.com.darkmagic.core.dialog.DialogCharacter;
import torrotia.com.darkmagic.core.dialog.StandardDialog;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.DoubleImageWrapperInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Title {

    public static StandardDialog addTitle(StandardDialog dialog, String title) {

        if (title == null) {
            return dialog;
        }

        FontInstructionSet font = FontInstructionSet.ooc();

        // The offset is one ooc line plus 2 pixels, which is 26 with its line height of 24. Each
        // page is made 26 taller and moved 26 up, and its old instructions are wrapped with this
        // offset.
        PixelPoint offset = PixelPoint.of(0, font.getLineBreakHeight() + 2);

        List<StandardDialog.Page> pages = dialog.getPages().stream().map(page -> {
            List<PositionedRenderInstruction> lines = new ArrayList<>(DialogCharacter.fromString(font, title, PixelPoint.of(2, 2), page.getDimension().getX()));
            page.getInstructions().stream().map(c -> new DoubleImageWrapperInstruction(offset, c)).forEach(lines::add);
            return new StandardDialog.Page(page.getPosition().subtract(offset), page.getDimension().add(offset), lines);
        }).collect(Collectors.toList());

        return new StandardDialog(dialog.isBlocking(), dialog.isReelingDialog(), pages);
    }
}
