/*
 * Shows a list of pre-laid-out text pages one at a time, optionally revealing each page glyph by
 * glyph. Builder turns each text string into a page, and the Size or square dimension sets where
 * and how big the box is. The controller calls everyTick to grow the reel, endReel to show a page
 * fully, next to advance and end to close.
 */
package torrotia.com.darkmagic.core.dialog;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.control.InputReceiver;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.DoubleImageWrapperInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.com.darkmagic.io.input.Input;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StandardDialog implements InternalDialog {

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Count of glyphs of the current page revealed so far; it only limits drawing while the dialog
     * is reeling.
     */
    private int reelCount = 0;

    private final boolean isBlocking;
    private final boolean isReelingDialog;

    private final List<Page> pages;
    private Page currentPage;
    private int currentPageNumber;

    /**
     * By default any non-move input ends the dialog; a move leaves it open, and the controller
     * puts it back on the stack.
     */
    private Function<Input.InputCode, Boolean> endAction = code -> !InputReceiver.isMove(code);

    public StandardDialog(boolean isBlocking, boolean isReelingDialog, List<Page> pages) {
        this.isBlocking = isBlocking;
        this.isReelingDialog = isReelingDialog;
        this.pages = pages;

        // A dialog needs at least one page, because the first page becomes current right away.
        Require.isTrue(!pages.isEmpty());

        currentPage = pages.get(0);
        currentPageNumber = 0;
    }

    @Override
    public PixelPoint getPosition() {
        return currentPage.position;
    }

    @Override
    public PixelPoint getDimension() {
        return currentPage.dimension;
    }

    public List<Page> getPages() {
        return pages;
    }

    @Override
    public Stream<PositionedRenderInstruction> getRenderInstructions() {
        // While reeling, only the first reelCount glyphs are drawn; each glyph is wrapped together
        // with the page position.
        return (isReeling() ? currentPage.instructions.subList(0, reelCount) : currentPage.instructions).stream()
                .map(i -> new DoubleImageWrapperInstruction(currentPage.position, i));
    }

    @Override
    public boolean hasNext(Input.InputCode code) {
        // The input code is ignored; paging depends only on whether pages remain.
        return pages.size() > currentPageNumber + 1;
    }

    @Override
    public void next(Input.InputCode code) {
        // Resets the reel so the new page reveals from its first glyph. Calling this without
        // checking hasNext runs past the list and throws.
        currentPage = pages.get(++currentPageNumber);
        reelCount = 0;
    }

    @Override
    public void endReel() {
        // Jumping to the full glyph count makes isReeling false.
        reelCount = currentPage.instructions.size();
    }

    @Override
    public boolean isReeling() {
        // A non-reeling dialog never reels. An empty page never reels either, because 0 < 0 is
        // false.
        return isReelingDialog && reelCount < currentPage.instructions.size();
    }

    public boolean isReelingDialog() {
        return isReelingDialog;
    }

    @Override
    public void everyTick() {
        // Three glyphs are revealed per tick, capped at the page size. For example, a 10-glyph
        // page shows 3, 6, 9, then 10 glyphs over four ticks.
        reelCount += 3;
        if (reelCount >= currentPage.instructions.size()) {
            reelCount = currentPage.instructions.size();
        }
    }

    public void setEndAction(Function<Input.InputCode, Boolean> endAction) {
        this.endAction = endAction;
    }


    @Override
    public boolean end(Input.InputCode code) {
        return endAction.apply(code);
    }

    @Override
    public boolean isBlocking() {
        return isBlocking;
    }

    public static final class Builder implements Supplier<StandardDialog> {
        private FontInstructionSet defaultFont;
        private boolean isBlocking;
        /**
         * Reeling is on and blocking off unless set.
         */
        private boolean isReelingDialog = true;

        private List<String> text;
        /**
         * Defaults to the SMALL box, 9 by 2 squares.
         */
        private Point2 squareDimension = Point2.of(9, 2);


        public Builder withDefaultFont(FontInstructionSet set) {
            this.defaultFont = set;
            return this;
        }

        public Builder withBlocking(boolean blocking) {
            this.isBlocking = blocking;
            return this;
        }


        public Builder withIsReeling(boolean isReeling) {
            this.isReelingDialog = isReeling;
            return this;
        }

        public Builder withText(List<String> text) {
            this.text = text;
            return this;
        }

        public Builder withText(String text) {
            this.text = Collections.singletonList(text);
            return this;
        }

        public Builder withSquareDimension(Point2 squareDimension) {
            this.squareDimension = squareDimension;
            return this;
        }

        public Builder withSize(Size size) {
            this.squareDimension = size.squareDimensions;
            return this;
        }

        @Override
        public StandardDialog get() {
            Objects.requireNonNull(defaultFont);
            Objects.requireNonNull(text);

            var dimension = pointAsPixelDimension(squareDimension);
            var position = getStandardPosition(squareDimension);

            // Each string becomes its own page, and all pages share one position and size. Text
            // starts at pixel (2, 2) and wraps once x reaches 2 plus the box's pixel width.
            final var pages = text.stream()
                    .map(t -> new Page(position, dimension, DialogCharacter.fromString(defaultFont, t, PixelPoint.of(2, 2), dimension.getX())))
                    .collect(Collectors.toCollection(ArrayList::new));

            return new StandardDialog(isBlocking, isReelingDialog, pages);
        }
    }


    public static final class Page {

        private final PixelPoint position;
        private final PixelPoint dimension;
        private final List<PositionedRenderInstruction> instructions;

        public Page(PixelPoint position, PixelPoint dimension, List<PositionedRenderInstruction> instructions) {
            this.position = position;
            this.dimension = dimension;
            this.instructions = instructions;
        }

        public PixelPoint getDimension() {
            return dimension;
        }

        public List<PositionedRenderInstruction> getInstructions() {
            return instructions;
        }

        public PixelPoint getPosition() {
            return position;
        }
    }

    public enum Size {
        TINY(Point2.of(9, 1)),
        SMALL(Point2.of(9, 2)),
        LARGE(Point2.of(9, 7));

        public final Point2 squareDimensions;

        Size(Point2 squareDimensions) {
            this.squareDimensions = squareDimensions;
        }
    }

    public static PixelPoint pointAsPixelDimension(Point2 dimensions) {
        // Squares are converted to pixels by multiplying both axes by SQUARE_PIXEL_SIZE.
        final var pixDimX = dimensions.getX() * GlobalConstants.SQUARE_PIXEL_SIZE;
        final var pixDimY = dimensions.getY() * GlobalConstants.SQUARE_PIXEL_SIZE;
        return PixelPoint.of(pixDimX, pixDimY);
    }

    public static PixelPoint getStandardPosition(Point2 dimension) {
        // Centers the box horizontally in squares; an odd remainder rounds down.
        final var posX = (GlobalConstants.FRAME_DIAMETER_X - dimension.getX()) / 2;
        // The top row is 10 minus the height, so every size ends at the same bottom row. SMALL
        // starts at row 8 and LARGE at row 3.
        final var posY = 10 - dimension.getY();
        return InternalRenderInstruction.getPixelPosition(Point2.of(posX, posY));
    }
}
