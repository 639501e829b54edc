package com.landetia.lightning.futurelightning.data;

import lombok.Data;

/**
 * Used to store velocity values
 *
 */
@Data
public class Velocity {

	final double velX;
	final double velY;

	final double corVelX;
	final double corVelY;

	final double actualMaxHorizon;



}
