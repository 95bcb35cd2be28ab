/*
 * A pickup that rises to the play height while spinning, then, once the player's ship is within 5
 * units, pours its hull, shield, mana, resources and inventory flags into it. The constructor
 * zeroes every amount, so whatever spawns it must fill them in. Once isdead is set, update
 * switches to a spin-and-shrink animation that ends with killme.
 */
package dark;

import util.XYZ_Vector;

import wildtangent.webdriver.WTContainer;

public class collectible extends object {
		
	private static String soundFile;
	
	private float fScaleRate;
	private float fScale;
	private boolean bSpawning;
	
	public void doHitStuff(object obj)
	{
		if (isdead)
			return;
		if (obj == statics.parent.Ship){
			// A pickup holding nothing at all dies on contact. Each block below consumes it only
			// when the ship can use that amount.
			if (hull.h_hp <= 0 && shield.s_shieldHp <= 0 && engine.e_mana <= 0 && inventoryFlags == 0 && hull.h_resources <= 0)
				isdead = true;
			if (obj.hull.h_hp < obj.hull.h_maxHp - 5 && hull.h_hp > 0){
				obj.hull.h_hp += hull.h_hp;
				if (obj.hull.h_hp > obj.hull.h_maxHp)
					obj.hull.h_hp = obj.hull.h_maxHp;
				isdead = true;
			}
			if (obj.shield.s_shieldHp < obj.shield.s_maxShieldHp - 5 && shield.s_shieldHp > 0){
				obj.shield.s_shieldHp += shield.s_shieldHp;
				if (obj.shield.s_shieldHp > obj.shield.s_maxShieldHp)
					obj.shield.s_shieldHp = obj.shield.s_maxShieldHp;
				isdead = true;
			}
			// Mana is taken only when the ship is below its max by more than the pickup's mana
			// divided by 7.5. With max 100 and pickup 30, the ship must be under 96.
			if (obj.engine.e_mana < (obj.engine.e_maxMana - (engine.e_mana / 7.5f)) && engine.e_mana > 0){
				obj.engine.e_mana += engine.e_mana;
				if (obj.engine.e_mana > obj.engine.e_maxMana)
					obj.engine.e_mana = obj.engine.e_maxMana;
				isdead = true;
			}
			if (hull.h_resources > 0 && obj.hull.h_resources < ((player)obj).getHullCapacity()){
				obj.hull.h_resources += hull.h_resources;
				if (obj.hull.h_resources > ((player)obj).getHullCapacity())
					obj.hull.h_resources = ((player)obj).getHullCapacity();
				isdead = true;
			}
			if (inventoryFlags > 0){
				obj.inventoryFlags |= inventoryFlags;
				isdead = true;
			}
			if (isdead){
				statics.parent.sounds.playSound(soundFile);
			}
		}

	}
	
	public collectible(XYZ_Vector pos, float fDir)
	{
		super(pos, fDir);
		solid = false;
		collisionMask = 16;
		collisionCheckMask = 0;
		hull.h_maxResources = 0;
		hull.h_resources = 0;
		hull.h_maxHp = 0;
		hull.h_hp = 0;
		shield.s_maxShieldHp = 0;
		shield.s_shieldHp = 0;
		engine.e_maxMana = 0;
		engine.e_mana = 0;
		team = 3;
		mobile = false;
		radius = 10;
		// The sound path is static, so only the first instance reads and loads it.
		if (soundFile == null){
			soundFile = statics.darkScript.getScriptSetting("/Sounds/Player/powerup");
			statics.parent.sounds.loadSound(soundFile);
		}
		fScaleRate = 5;
		fScale = 1;
		velVector.y = 15;
		bSpawning = true;
		position.y += (velVector.y * statics.timingTick);
	}
	
	public void update()
	{
		if (isdead){
			heading += (40 * statics.timingTick);
			((WTContainer)container).setOrientation(0,1,0, heading);
			// Scale speed starts at 5 and drops 20 per second. The scale grows to about 1.6 after
			// 0.25 s, then passes zero near 0.65 s, and the pickup is removed.
			fScaleRate -= (20 * statics.timingTick);
			fScale += (fScaleRate * statics.timingTick);
			if (fScale < 0){
				killme = true;
				return;
			}
			((WTContainer)container).setAbsoluteScale(fScale);
		}
		else {
			if (!isPositioned){
				isPositioned = true;
				((WTContainer)container).setAbsolutePosition( position.x, position.y, position.z);
			}
			heading += (40 * statics.timingTick);
			((WTContainer)container).setOrientation(0,1,0, heading);
			if (bSpawning){
				if (position.y != statics.playHeight){
					// Spring-like approach: each second, velocity gains twice the remaining gap
					// minus itself. It therefore overshoots and then settles on playHeight.
					velVector.y = velVector.y + ((statics.playHeight - position.y - velVector.y) * statics.timingTick * 2);
					position.y = position.y + (velVector.y * statics.timingTick);
					((WTContainer)container).setAbsolutePosition( position.x, position.y, position.z);
				}
				// Snap to playHeight and stop spawning once within 0.2 units while falling back
				// down.
				if (Math.abs(position.y - statics.playHeight) < 0.2f && velVector.y < 0){
					velVector.y = 0;
					position.y = statics.playHeight;
					bSpawning = false;
				}
			}
			else
			{
				hull.h_hp = hull.h_maxHp;
				// A squared distance under 25 means the ship is within 5 units.
				if (MathMethods.VectorSquaredDistance(position, statics.parent.Ship.position) < 25){
					doHitStuff(statics.parent.Ship);
				}
			}
			
		}
	}

	public void hitFor(float damage)
	{
		
	}
	
	public void destruct()
	{
		super.destruct();
	}
}
