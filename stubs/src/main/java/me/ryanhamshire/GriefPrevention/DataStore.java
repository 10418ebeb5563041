// Stand-in for GriefPrevention's DataStore: the claims, held in memory.
package me.ryanhamshire.GriefPrevention;

import java.util.ArrayList;
import java.util.Collection;

public class DataStore {

    private final Collection<Claim> claims = new ArrayList<>();

    public Collection<Claim> getClaims() {
        return claims;
    }

    public Claim getClaim(long id) {
        return claims.stream().filter(claim -> claim.getID() == id).findFirst().orElse(null);
    }

    public void deleteClaim(Claim claim) {
        // Only drops the claim from memory, while GriefPrevention also deletes it from storage.
        claims.remove(claim);
    }
}
