/*
 * Gathers the matter on a basket into one stream: its terrain first, then its simple interactor
 * only when that optional is present.
 */
package torrotia.com.darkmagic.io.graphics.asset;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.matter.Matter;

import java.util.stream.Stream;

public class SpriteAssetManager {

    private Stream<Matter> getAll(Basket basket) {
        Stream.Builder<Matter> builder = Stream.builder();
        builder.add(basket.getTerrain());
        basket.getSimpleInteractor().ifPresent(builder::add);
        return builder.build();
    }
}
