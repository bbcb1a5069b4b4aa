/*
 * Checks that Matter.getShadowInstruction maps each shadow size to one cell of the shadow sprite
 * sheet.
 */
package torrotia.com.darkmagic.core.matter;

import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MatterShadowTest {

    /**
     * The shadow sheet has 3 rows of 2 columns; the size counts its cells row by row.
     */
    @Test
    void shadowSizePicksTheSheetCellRowByRow() {
        // The index is the size: size 3 gives row 1, column 1, since the row is size / 2 and the
        // column is size % 2.
        int[][] rowAndColumnBySize = {{0, 0}, {0, 1}, {1, 0}, {1, 1}, {2, 0}, {2, 1}};
        for (int size = 0; size < rowAndColumnBySize.length; size++) {
            // Position and the last argument are zero, as only the sheet cell is checked.
            InternalRenderInstruction shadow = Matter.getShadowInstruction(size, PixelPoint.zero(), 0);
            assertEquals(rowAndColumnBySize[size][0], shadow.getSpriteRow(), "row of size " + size);
            assertEquals(rowAndColumnBySize[size][1], shadow.getSpriteColumn(), "column of size " + size);
        }
    }
}
