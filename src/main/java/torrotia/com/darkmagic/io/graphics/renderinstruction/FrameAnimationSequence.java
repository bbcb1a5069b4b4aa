/*
 * Plays a list of frames, each naming a sprite cell by a flat index and holding it for a number of
 * ticks, then loops after the last one. The flat index is split into row and column by the sheet's
 * column count, and those two values are what the RenderInstruction getters return. increment and
 * decrement move a tick counter within the current frame and switch frames at its bounds; isFirst
 * and isLast detect the two ends of the loop.
 */
package torrotia.com.darkmagic.io.graphics.renderinstruction;

import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;

import java.util.List;

public class FrameAnimationSequence implements AnimationSequence {

    /**
     * Flat cell index of the current frame; it is recomputed together with row and column whenever
     * the frame changes.
     */
    private int index;
    private int currentRow;
    private int currentColumn;

    /**
     * One step of the animation: the flat cell index to show and the number of increment calls it
     * lasts.
     */
    public static class Frame {
        public final int index;
        public final int duration;

        public Frame(int index, int duration) {
            this.index = index;
            this.duration = duration;
        }

        public static Frame of(int index, int duration) {
            return new Frame(index, duration);
        }
    }

    private int indexInFrame = 0;
    private int currentFrame = 0;
    private final int maxRow;
    private final int maxColumn;
    private final List<Frame> frames;
    private int zLevel;
    private final SpriteAsset asset;
    private ColorFilter colorFilter = ColorFilter.none();
    private PixelPoint renderOffset = PixelPoint.zero();

    /**
     * reset fills the row and column from frame 0, so an empty frame list fails here in List.get.
     */
    public FrameAnimationSequence(SpriteAsset asset, int zLevel, List<Frame> frames) {
        this.asset = asset;
        this.zLevel = zLevel;
        this.maxRow = asset.rows;
        this.maxColumn = asset.columns;
        this.frames = frames;
        reset();
    }

    @Override
    public void increment() {
        // Example with durations [2, 3]: from frame 0 at tick 0, one call moves to tick 1; the
        // second reaches 2 and switches to frame 1 at tick 0. A duration of 0 or 1 changes frame
        // on every call.
        if (++this.indexInFrame < this.frames.get(this.currentFrame).duration) {
            return;
        }
        this.indexInFrame = 0;

        this.currentFrame++;
        if (this.currentFrame >= this.frames.size()) {
            this.currentFrame = 0;
        }
        index = this.frames.get(this.currentFrame).index;
        // With 4 columns, index 6 gives row 1, column 2.
        currentRow = index / this.maxColumn;
        currentColumn = index % this.maxColumn;
    }

    @Override
    public void decrement() {
        // Stays in the frame while the tick is still 0 or more; below that, it moves to the
        // previous frame's last tick, wrapping from the first frame to the last.
        if (--this.indexInFrame >= 0) {
            return;
        }
        this.currentFrame--;
        if (currentFrame < 0) {
            this.currentFrame = frames.size() - 1;
        }
        this.indexInFrame = frames.get(this.currentFrame).duration - 1;
        index = this.frames.get(this.currentFrame).index;
        currentRow = index / this.maxColumn;
        currentColumn = index % this.maxColumn;
    }

    @Override
    public void reset() {
        this.indexInFrame = 0;
        this.currentFrame = 0;
        index = this.frames.get(this.currentFrame).index;
        currentRow = index / this.maxColumn;
        currentColumn = index % this.maxColumn;
    }

    @Override
    public void setZLevel(int zLevel) {
        this.zLevel = zLevel;
    }

    @Override
    public int zLevel() {
        return this.zLevel;
    }

    @Override
    public int getSpriteRow() {
        return currentRow;
    }

    @Override
    public int getSpriteColumn() {
        return currentColumn;
    }

    @Override
    public SpriteAsset getAsset() {
        return this.asset;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return this.renderOffset;
    }

    public FrameAnimationSequence withRenderOffset(PixelPoint renderOffset) {
        this.renderOffset = renderOffset;
        return this;
    }

    @Override
    public ColorFilter getColorFilter() {
        return this.colorFilter;
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        this.colorFilter = filter;
    }

    /**
     * The position in the frame list, not a tick count.
     */
    public int getCurrentCount() {
        return currentFrame;
    }

    public int getSize() {
        return this.frames.size();
    }

    /**
     * True only on the last tick of the last frame, the step just before increment wraps to frame
     * 0.
     */
    public boolean isLast() {
        return this.currentFrame == this.frames.size() - 1 && this.indexInFrame == frames.get(this.currentFrame).duration - 1;
    }

    public boolean isFirst() {
        return this.currentFrame == 0 && this.indexInFrame == 0;
    }
}
