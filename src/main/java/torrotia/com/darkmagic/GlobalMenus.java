/*
 * Builds the game-over and quick-menu dialogs, which differ in title and blocking, on one shared
 * answer list. Answers whose condition fails are dropped before they are attached, so "Revert to
 * last checkpoint" only shows when its HasEvent check on HAS_SAVE_ID passes.
 */
package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.dialog.InternalDialog;
import torrotia.com.darkmagic.core.dialog.StandardDialog;
import torrotia.com.darkmagic.core.dialog.extend.Answer;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.event.bool.HasEvent;
import torrotia.com.darkmagic.core.event.bool.Taut;
import torrotia.com.darkmagic.core.event.global.LoadMapEvent;
import torrotia.com.darkmagic.core.event.global.LoadSaveEvent;
import torrotia.com.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.agent.npc.Boat;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import java.util.List;
import java.util.stream.Collectors;

public class GlobalMenus {

	public static InternalDialog gameOverMenu(ControllableAgent player) {
		StandardDialog dialog = StandardDialog.builder()
				.withDefaultFont(FontInstructionSet.ooc())
				.withBlocking(false)
				.withSquareDimension(Point2.of(9, 1))
				.withText("GAME OVER.").get();
		return answers(player, dialog);
	}

	public static InternalDialog quickMenu(ControllableAgent player) {
		StandardDialog dialog = StandardDialog.builder()
				.withDefaultFont(FontInstructionSet.ooc())
				.withBlocking(true)
				.withSquareDimension(Point2.of(9, 1))
				.withText("OPTIONS").get();
		return answers(player, dialog);
	}

	private static StandardDialog answers(ControllableAgent player, StandardDialog menu) {
		List<Answer> answers = List.of(
				new Answer(null, "Revert to last checkpoint", new LoadSaveEvent(), new HasEvent(GlobalConstants.HAS_SAVE_ID)),
				new Answer(null, "Help", new StandardDialogEvent(Globals.textReferenceService.get("$game-instructions"), StandardDialog.Size.LARGE) {
					@Override
					public void triggerInner(Interactor interactor) {
						super.triggerInner(interactor);
					}
				}, new Taut()),
				new Answer(null, "Quit game", new LoadMapEvent(GlobalConstants.MAIN_MENU_LOCATION) {
					@Override
					public void trigger(Interactor interactor) {
						Globals.logic.setPlayer(Boat.mainMenuBoat());
						super.trigger(Globals.logic.getPlayer());
						Globals.logic.setQuickMenuEnabled(false);
					}
				}, new Taut())
		);

		// Filtering happens when the menu is built, so the list reflects the conditions at that
		// moment.
		answers = answers.stream().filter(Answer::shouldActivate).collect(Collectors.toList());

		// The first answer left after filtering is passed as the last argument to addAnswers.
		return Answer.addAnswers(player, menu, answers, answers.get(0));
	}
}
