/*
 * Floor tile that collapses some ticks after a non-flying interactor first steps on it. The first
 * such entry only arms it. everyTick then drives a ticker, and when that fires it plays a fall
 * sound and takes the floor sprite off the tile. It also kills or removes whatever stands there
 * and hands all those sprites to a falling or melting visual, depending on surfaceType. Once
 * armed, further entries use BottomlessPit's handling, and once collapsed the tile's edges follow
 * the superclass.
 */
package torrotia.com.darkmagic.core.matter.terrain.custom;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.terrain.AbstractClosedTerrain;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;
import torrotia.com.darkmagic.core.matter.visuals.FallingMatter;
import torrotia.com.darkmagic.core.matter.visuals.MeltingInteractor;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class FallingFloor extends AbstractClosedTerrain implements Terrain {
	enum SurfaceType {
		BOTTOMLESS, LAVA
	}
	private final String group;

	private final List<InternalRenderInstruction> instructions = new ArrayList<>();
	/**
	 * Sets the delay between arming and collapse; the collapse runs inside its callback.
	 */
	private final Ticker ticker = new Ticker(18);
	private boolean entered = false;
	/**
	 * Set inside the collapse callback, so the everyTick guard stops the collapse from running
	 * twice.
	 */
	private boolean finished = false;
	private final SurfaceType surfaceType;
	public FallingFloor(ObjectNode json) {
		group = Optional.ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
		instructions.addAll(InternalRenderInstruction.listFromJson(json));
		StaticSpriteAsset asset = StaticSpriteAsset.valueOf(json.get("asset").asText());
		// Appended last so the collapse step can pop it with remove(size - 1) as the floor sprite.
		instructions.add(new SimpleInstruction(asset.config, CommonGraphicalZLevels.GROUND1_Z.z, PixelPoint.of(0, 20), 8));
		// A missing surfaceType defaults to BOTTOMLESS; an unrecognised name makes valueOf throw.
		surfaceType = Optional.ofNullable(json.get("surfaceType")).map(JsonNode::asText).map(SurfaceType::valueOf).orElse(SurfaceType.BOTTOMLESS);
	}

	@Override
	public void enteredBy(Interactor interactor, Board board) {
		// Once armed, even before the collapse, any later entry is treated like a pit, so a
		// non-flying agent entering dies at once.
		if(entered) {
			BottomlessPit.enteredBy(this, interactor, board);
			return;
		}
		// Flying interactors never arm the floor.
		if (!interactor.isFlying()) {
			entered = true;
		}
	}

	@Override
	public Optional<String> getGroup() {
		return Optional.ofNullable(group);
	}

	@Override
	public int getLogicalZLevel() {
		return 0;
	}

	@Override
	public void setLogicalZLevel(int z) {
	}

	@Override
	public void everyTick(Board board) {
		if(entered && !finished) {
			ticker.next(() -> {
				Globals.soundInstructionService.play(StaticSoundAsset.fall.config);
				finished = true;
				List<InternalRenderInstruction> renderInstructions = new ArrayList<>();
				// Moves the floor sprite out of this tile's own list, so the tile stops drawing it
				// and the sprite falls with the visual instead.
				renderInstructions.add(instructions.remove(instructions.size() -1));
				// Agent and simple interactor are checked separately, so both are removed if both
				// stand on the tile.
				board.get(getPosition(), Basket::getAgent).ifPresent(a -> {
					a.getLife().setLevel(0);
					board.clearAgent(a);
					renderInstructions.addAll(a.getRenderInstructions());
				});
				board.get(getPosition(), Basket::getSimpleInteractor).ifPresent(i -> {
					board.clear(getPosition(), Basket::clearSimpleInteractor);
					renderInstructions.addAll(i.getRenderInstructions());
				});
				// LAVA melts the gathered sprites in place; any other type makes them fall.
				if(surfaceType == SurfaceType.LAVA) {
					MeltingInteractor.setup(board, getPosition(), renderInstructions);
				} else {
					FallingMatter.setup(board, getPosition(), renderInstructions);
				}
			});
		}
	}

	@Override
	public boolean isOpenEdge(CardinalDirection direction) {
		// Before the collapse every edge is open; afterwards the superclass's closed-terrain
		// answer applies.
		return !finished || super.isOpenEdge(direction);
	}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		return instructions;
	}

	@Override
	public PixelPoint getRenderOffset() {
		return PixelPoint.zero();
	}

	@Override
	public boolean canBeOccupiedByAgent() {
		return true;
	}
}
