package com.jalleza.gpsattitude;

/** Class representing a 3 dimensional coordinate. */
class Coordinate
{
	double x=0,y=0,z=0;
	
	/** Minimal constructor. */
	Coordinate(){x=y=z=0;}
	
	/** Constructor with coordinates.
	 * @param xx - X coordinate.
	 * @param yy - Y coordinate.
	 * @param zz - Z coordinate.
	 */
	Coordinate(double xx, double yy, double zz)
	{	x=xx;y=yy;z=zz;
	}

	/** Copy constructor.
	 * @param c - The other Coordinate object.
	 */
	Coordinate(Coordinate c)
	{	x=c.x;y=c.y;z=c.z;
	}
	
	/** Rotate this Coordinate about the z-axis.
	 * @param angle - The angle of rotation in degrees anticlockwise.
	 */
	void rotate(double angle)
	{
		if (Maths.doubleIsNotZero(angle))
		{	double radians=Math.toRadians(angle);
			double sin=Math.sin(radians);
			double cos=Math.cos(radians);
			// x is overwritten first, so the original is kept for the y term. Example: (1,0)
			// rotated by 90 becomes (0,1).
			double origX=x;
			x=origX*cos-y*sin;
			y=y*cos+origX*sin;
		}
	}

	/** Add an offset, rotated anticlockwise by an angle, to the coordinate.
	 * @param xOffset - X-offset along the default x-axis.
	 * @param yOffset - Y-offset along the default y-axis.
	 * @param angle - Rotation angle of the offset in degrees.
	 */
	void offsetAndRotate(double xOffset, double yOffset, double angle)
	{	if (Maths.doubleIsNotZero(angle))
		{	double radians=Math.toRadians(angle);
			double sin=Math.sin(radians);
			double cos=Math.cos(radians);
			// The offset is rotated by the angle before being added. Offset (0,1) at 90 moves x by
			// -1.
			x=x-sin*yOffset+cos*xOffset;
			y=y+cos*yOffset+sin*xOffset;
		}
		else
		{	x+=xOffset;
			y+=yOffset;
		}
	}

	/** Move the coordinate by a distance in a given direction.
	 * @param radius - The distance to move.
	 * @param angle - The direction in degrees clockwise from the y-axis.
	 */
	void offsetAndRotate(double radius, double angle)
	{	if (Maths.doubleIsNotZero(radius))
			if (Maths.doubleIsNotZero(angle))
			{	double radians=Math.toRadians(angle);
				// Angles run clockwise from +y, so sin goes to x. Radius 2 at 90 adds 2 to x.
				double newX=radius*Math.sin(radians);
				double newY=radius*Math.cos(radians);
				x+=newX;
				y+=newY;
			}
			else 
				y+=radius;
	}
	
	/** Get the bearing from this Coordinate to another.
	 * @param c - The Coordinate.
	 * @return The angle in degrees clockwise from the y-axis.
	 */
	double bearing(Coordinate c)
	{	double px=c.x-x;							//	The differences between the 2 sets of coordinates
		double py=c.y-y;
		double radius=Math.sqrt(px*px+py*py);		//	Calculate the vector between the 2 points
		double rc;
		if (Maths.doubleIsNotZero(py))				//	If the y coordinates differ...
		{	if (Maths.doubleIsNotZero(px))			//	If the x coordinates also differ
			{	rc=Math.toDegrees(Math.asin(px/radius));
				if (py<0)							//	asin only covers the half plane with positive y
					rc=180-rc;
			}
			else
			if (py<0)								//	If directly towards the mobile (x coords are the same)
				rc=180;
			else
				rc=0;
		}
		else
		if (Maths.doubleIsNotZero(px))				//	Otherwise if the x coordinates differ
			if (px>0)
				rc=90;
			else
				rc=270;
		else
			rc=0;									//	The current position and input position are the same! Just in case, return north

		return rc;
	}
	
	/** Get the distance in the x-y plane between 2 points.
	 * @param c - The Coordinate.
	 * @return The length of the vector (x, y) - (cx, cy).
	 */
	double range(Coordinate c)
	{	double px=Math.abs(c.x-x);
		double py=Math.abs(c.y-y);
		return Math.sqrt(px*px+py*py);
	}
};
