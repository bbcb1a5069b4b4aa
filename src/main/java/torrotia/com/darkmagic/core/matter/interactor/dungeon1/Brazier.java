/*
 * A lit-or-unlit board object that flips between an unlit sprite and a looping fire animation each
 * time an agent interacts with it, always drawn above a shadow. The constructor builds the unlit
 * frame and the two-frame fire animation from the JSON asset and a starting index, then picks the
 * initial pair from the optional "isLit" flag. everyTick advances the fire only while lit.
 * interact flips the flag and swaps the render list. Once register has supplied a Monitor, every
 * flip is also reported under the registered id, and getState exposes the same flag.
 */
package torrotia.com.darkmagic.core.matter.interactor.dungeon1;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.monitor.Monitor;
import torrotia.com.darkmagic.core.event.monitor.Monitorable;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class Brazier extends AbstractIdPointable implements SimpleInteractor, Monitorable {

    /**
     * Always holds exactly a shadow followed by a sprite; state changes replace the whole
     * immutable list instead of editing it, so the renderer never sees a half-switched pair.
     */
    private List<InternalRenderInstruction> instructions;
    private final AnimationSequence fire;
    private final InternalRenderInstruction off;
    /**
     * The two shadows share size, offset and z level and differ only in the last argument: 0.15
     * for unlit and 0.25 for lit.
     */
    private final InternalRenderInstruction shadowOff = Matter.getShadowInstruction(2, PixelPoint.of(0,12), CommonGraphicalZLevels.MIDDLE_Z.z, 0.15f);
    private final InternalRenderInstruction shadowFire = Matter.getShadowInstruction(2, PixelPoint.of(0,12), CommonGraphicalZLevels.MIDDLE_Z.z, 0.25f);
    private boolean isLit;
    private final String group;
    private int monitorId;
    private Monitor monitor;

    public Brazier(final ObjectNode json, final EventFactory eventFactory, final String id) {
        super(json, id);
        var asset = StaticSpriteAsset.valueOf(json.get("asset").asText());
        // With no "startIndex" the base is 4, so the unlit frame is index 4 and the fire animation
        // is built from indices 5 and 6; a base of 10 would give 10, then 11 and 12.
        var startIndex = Optional.ofNullable(json.get("startIndex")).map(JsonNode::asInt).orElse(4);
        fire = new SequentialAnimationSequence(asset.config, CommonGraphicalZLevels.MIDDLE_Z.z, 18,
                startIndex + 1, startIndex + 2);
        off = new SimpleInstruction(asset.config, CommonGraphicalZLevels.MIDDLE_Z.z, PixelPoint.zero(),
                startIndex);
        instructions = List.of(shadowOff, off);
        // Null when the key is absent; getGroup turns that into an empty Optional.
        group = Optional.ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
        // A missing "isLit" means the brazier starts unlit, showing the unlit shadow and sprite
        // chosen below.
        isLit = Optional.ofNullable(json.get("isLit")).map(JsonNode::asBoolean).orElse(false);
        if (isLit) {
            instructions = List.of(shadowFire, fire);
        } else {
            instructions = List.of(shadowOff, off);
        }
    }

    @Override
    public void everyTick(final Board board) {
        // The fire sequence object is created once and reused, so relighting resumes from whatever
        // frame it stopped on rather than from the start.
        if (isLit) {
            fire.increment();
        }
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
    public boolean isOccupyAbleByAgent() {
        return false;
    }

    @Override
    public boolean isFlyByAble() {
        return true;
    }

    @Override
    public boolean isPushable(final Board board, final CardinalDirection direction) {
        return false;
    }

    @Override
    public void push(final Board board, final CardinalDirection direction) {

    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction, final Board board, final int damage) {
        return Interactor.DamageResult.SURVIVE;
    }

    /**
     * Toggles whatever the agent's position or facing and always returns true; the render list is
     * swapped before reporting, so a monitor that reads getState sees the new value.
     */
    @Override
    public boolean interact(final Board board, final Agent agent) {
        if (isLit) {
            isLit = false;
            instructions = List.of(shadowOff, off);
        } else {
            isLit = true;
            instructions = List.of(shadowFire, fire);
        }
        // Monitor stays null until register runs; toggles before that are not reported anywhere.
        if (monitor != null) {
            monitor.reportState(monitorId, isLit);
        }
        return true;
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.ofNullable(group);
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    /**
     * The id stored here is the one handed back to the monitor on every later reportState call.
     */
    @Override
    public void register(final int id, final Monitor monitor) {
        this.monitor = monitor;
        this.monitorId = id;
    }

    @Override
    public boolean getState() {
        return isLit;
    }

    @Override
    public void initState(final Board board, final Point2 position) {

    }
}
