/*
 * Covers the door on link 1 with three tests, each on a fresh playing GameRun. TriggerTest.place
 * puts the ship where the open and close triggers fire, and a count of frames then checks that the
 * door's y moves from 10 to -10 and back. Key 32 is held down until the shot switch starts the
 * door moving. The ship also drives into a collision sphere, and SphereSphereCollision is called
 * directly on spheres that overlap at rest.
 */
package dark;

import org.junit.Test;
import util.XYZ_Vector;

import static dark.TriggerTest.obj;
import static dark.TriggerTest.place;
import static org.junit.Assert.*;

/**
 * The door on link 1 sinks 20 units in 2 s: triggers open and close it, the switch opens it when
 * shot. The collision object blocks the way too.
 */
public class DoorTest
{
	@Test
	public void triggersSlideTheDoorOpenAndClosedOverItsTime() throws Exception
	{
		GameRun g = GameRun.playing();
		object door = obj("Door1");
		assertEquals(10, door.position.y, 0);
		place(g, 70, 192);		// open
		// About a second's worth of frames leaves the door mid-way, so its y lies strictly between
		// -5 and 5.
		g.frames(22);
		assertTrue("half way after a second", door.position.y < 5 && door.position.y > -5);
		g.frames(40);
		assertEquals(-10, door.position.y, 0);
		place(g, 50, 170);		// close
		g.frames(22);
		assertTrue(door.position.y < 5 && door.position.y > -5);
		g.frames(40);
		assertEquals(10, door.position.y, 0);
		assertEquals("", g.errors());
	}

	@Test
	public void shootingTheSwitchOpensTheDoor() throws Exception
	{
		GameRun g = GameRun.playing();
		object door = obj("Door1");
		place(g, 90, 150);		// facing the switch 20 units ahead
		g.wt.queueKeyEvent(32, 1);
		// Fires until the door first drops below 10, for at most 50 frames, then releases the key
		// and lets the slide finish.
		g.until(() -> door.position.y < 10, 50);
		g.wt.queueKeyEvent(32, 0);
		g.frames(70);
		assertEquals(-10, door.position.y, 0);
		assertEquals("", g.errors());
	}

	@Test
	public void theCollisionObjectStopsTheShipWhereTheMapPutsIt() throws Exception
	{
		GameRun g = GameRun.playing();
		player ship = statics.parent.Ship;
		place(g, 56, 128);
		ship.heading = ship.desiredHeading = 270;
		g.hold('W', 100);
		// The message's ball of radius 8 at x 24 reaches x 32, so an x above 30 shows the ship
		// stopped at it rather than passing through.
		assertTrue("stopped at the ball of radius 8 at x 24: " + ship.position.x, ship.position.x > 30);
		XYZ_Vector a = new XYZ_Vector(0, 0, 0), b = new XYZ_Vector(1, 0, 0);
		// Each sphere's start and end positions are the same vector, and their centres lie 1 apart
		// with radius 1 each, so they overlap without moving.
		assertTrue("spheres that already overlap collide at rest too", CollisionFunctions.SphereSphereCollision(1, a, a, 1, b, b,
			new XYZ_Vector(), new XYZ_Vector(), new XYZ_Vector(), new XYZ_Vector()));
		assertEquals("", g.errors());
	}
}
