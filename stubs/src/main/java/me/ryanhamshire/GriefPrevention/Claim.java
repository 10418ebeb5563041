// Stand-in for GriefPrevention's Claim: a rectangle between two corners, and its owner, none for an
// admin claim.
package me.ryanhamshire.GriefPrevention;

import java.util.UUID;

import org.bukkit.Location;

public class Claim {

    public UUID ownerID;
    private final Long id;
    private final Location lesserBoundaryCorner, greaterBoundaryCorner;

    public Claim(Long id, UUID ownerID, Location lesserBoundaryCorner, Location greaterBoundaryCorner) {
        this.id = id;
        this.ownerID = ownerID;
        this.lesserBoundaryCorner = lesserBoundaryCorner;
        this.greaterBoundaryCorner = greaterBoundaryCorner;
    }

    public Long getID() {
        return id;
    }

    public boolean isAdminClaim() {
        return ownerID == null;
    }

    /** The blocks the claim covers, corners included. */
    public int getArea() {
        return (greaterBoundaryCorner.getBlockX() - lesserBoundaryCorner.getBlockX() + 1)
                * (greaterBoundaryCorner.getBlockZ() - lesserBoundaryCorner.getBlockZ() + 1);
    }
}
