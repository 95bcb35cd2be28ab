package dark;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.*;

/** Sparks and debris follow the detail level; a blast's damage falls off with the distance. */
public class EffectsTest
{
	@Test
	public void theLowestDetailMakesOneSparkAHitAndNoDebrisAndBlastsFallOffWithDistance() throws Exception
	{
		File cookies = File.createTempFile("cookies", ".properties");
		cookies.deleteOnExit();
		// Detail 1 is read from this file, which keepCookies keeps for the run.
		Files.writeString(cookies.toPath(), "DODETAIL=1\n");	// the player's stored detail level
		System.setProperty("page.cookies", cookies.getPath());
		GameRun.keepCookies = true;
		GameRun g = GameRun.playing();
		game p = statics.parent;
		player ship = p.Ship;
		nmeTurret t = Combat.find(nmeTurret.class);
		// From (40, 98) the turret cannot hit the ship, so the only spark is the ship's hit.
		Combat.face(ship, 40, 98, t);	// beyond the turret's reach
		g.frames(10);
		float hp = t.hull.h_hp;
		g.key(32);
		g.until(() -> t.hull.h_hp < hp, 50);
		assertEquals("one spark for the hit", 1, Combat.count(p.gameEffectsList, fx_Spark.class));

		ship.secondaryWeapons[0] = (I_Weapon) statics.newItem(207, true);	// a mine, as the bay fits it
		Combat.face(ship, 40, 48, t);
		g.frames(1);
		float before = t.hull.h_hp;
		int particles = Combat.count(p.gameEffectsList, fx_GravitonParticle.class);
		g.key(17);
		g.until(() -> t.hull.h_hp < before, 5);
		// 8 units off in a blast radius of 15: 120 - 90 * 64/225 = 94.4, truncated to 94.
		assertEquals("120 less 3/4 of it at (8/15)^2 of the blast radius", (int) (120 - 120 * 0.75f * 64 / 225), before - t.hull.h_hp, 0);
		g.until(() -> t.dying, 5);
		g.frames(2);
		assertTrue("it explodes", Combat.count(p.gameEffectsList, fx_GravitonParticle.class) > particles);
		// Detail 1 makes no debris even for a kill.
		assertEquals("with no debris", 0, Combat.count(p.gameEffectsList, debris.class));
		assertEquals("", g.errors());
	}
}
