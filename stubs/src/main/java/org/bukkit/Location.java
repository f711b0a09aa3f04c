// Stand-in for the Paper API: a point in a world.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
	public Location add(double x, double y, double z) {
		return new Location(world, this.x + x, this.y + y, this.z + z);
	}

	@Override
	public String toString() {
		return world + " " + x + "," + y + "," + z;
	}
}
