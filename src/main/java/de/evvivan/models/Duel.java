/*
 * Models one duel between players grouped into teams. It tracks which participants still have to
 * accept, who is still alive, the lifecycle state, a border centred on the players' mean position,
 * and the result. The constructor copies the participant and team collections, and the requester
 * counts as already accepted. Callers then remove players through accept and eliminate, and team
 * membership drives the opponent queries and the winning-team check. The border checks only apply
 * after initBorderCenter has run. State changes only through setState and setResult, and no
 * transition order is enforced here.
 */
package de.evvivan.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Duel {

    public enum State {
        PENDING,      // Duell angefragt, noch nicht von allen akzeptiert
        COUNTDOWN,    // Alle akzeptiert, Countdown läuft
        ACTIVE,       // Duell aktiv (Kämpfe laufen)
        ENDED         // Duell beendet
    }

    private final UUID requester;
    private final List<UUID> participants;
    private final List<Set<UUID>> teams;
    private final Set<UUID> pendingAcceptances;
    private final Set<UUID> alivePlayers;

    private State state;
    private Location borderCenter;
    private final double borderRadius;
    private final double borderWarningRadius;
    private final long requestTimestamp;
    private UUID winner;
    private UUID loser;

    public Duel(UUID requester, UUID target, double borderRadius, double borderWarningRadius) {
        // Two-player shortcut: each player is alone on a team, and the requester comes first, so
        // getTarget returns the target.
        this(requester, List.of(requester, target), List.of(Set.of(requester), Set.of(target)),
                borderRadius, borderWarningRadius);
    }

    public Duel(UUID requester, List<UUID> participants, List<Set<UUID>> teams,
                double borderRadius, double borderWarningRadius) {
        this.requester = requester;
        this.participants = Collections.unmodifiableList(new ArrayList<>(participants));
        List<Set<UUID>> copy = new ArrayList<>();
        for (Set<UUID> team : teams) {
            copy.add(Collections.unmodifiableSet(new LinkedHashSet<>(team)));
        }
        this.teams = Collections.unmodifiableList(copy);

        // Only the other participants must accept; if the requester is not among the participants,
        // this remove has no effect.
        this.pendingAcceptances = new LinkedHashSet<>(participants);
        this.pendingAcceptances.remove(requester);

        // Every participant starts alive, so opponent and team checks see everyone until eliminate
        // is called.
        this.alivePlayers = new LinkedHashSet<>(participants);
        this.state = State.PENDING;
        this.borderRadius = borderRadius;
        this.borderWarningRadius = borderWarningRadius;
        this.requestTimestamp = System.currentTimeMillis();
    }

    // === Teilnehmer ===

    public boolean involves(UUID playerId) {
        return participants.contains(playerId);
    }

    public UUID getOpponent(UUID playerId) {
        // Returns the first living opponent in participant order, or null if there is none or the
        // player is on no team.
        return getOpponents(playerId).stream().findFirst().orElse(null);
    }

    public Set<UUID> getOpponents(UUID playerId) {
        Set<UUID> ownTeam = getTeamOf(playerId);
        if (ownTeam == null) {
            return Set.of();
        }
        Set<UUID> opponents = new LinkedHashSet<>();
        for (UUID participant : participants) {
            // Skips teammates and already eliminated players, so the result shrinks as players
            // die.
            if (!ownTeam.contains(participant) && alivePlayers.contains(participant)) {
                opponents.add(participant);
            }
        }
        return opponents;
    }

    public boolean areOpponents(UUID first, UUID second) {
        Set<UUID> firstTeam = getTeamOf(first);
        Set<UUID> secondTeam = getTeamOf(second);
        // Compares team objects by reference, which works because each player's team is the same
        // set instance from teams. Unlike getOpponents, this ignores whether the players are
        // alive.
        return firstTeam != null && secondTeam != null && firstTeam != secondTeam;
    }

    public boolean areTeammates(UUID first, UUID second) {
        Set<UUID> firstTeam = getTeamOf(first);
        return firstTeam != null && firstTeam.contains(second);
    }

    public Set<UUID> getTeamOf(UUID playerId) {
        for (Set<UUID> team : teams) {
            // The first team that contains the player wins, so a player listed in two teams counts
            // for the earlier one. Non-participants get null.
            if (team.contains(playerId)) {
                return team;
            }
        }
        return null;
    }

    // === Akzeptanz ===

    public void accept(UUID playerId) {
        pendingAcceptances.remove(playerId);
    }

    public boolean needsAcceptance(UUID playerId) {
        return pendingAcceptances.contains(playerId);
    }

    public boolean isFullyAccepted() {
        return pendingAcceptances.isEmpty();
    }

    // === Lebende Spieler ===

    public void eliminate(UUID playerId) {
        alivePlayers.remove(playerId);
    }

    public boolean isAlive(UUID playerId) {
        return alivePlayers.contains(playerId);
    }

    public Set<Set<UUID>> getAliveTeams() {
        // The set collapses several living members of one team into a single entry.
        Set<Set<UUID>> aliveTeams = new HashSet<>();
        for (UUID playerId : alivePlayers) {
            Set<UUID> team = getTeamOf(playerId);
            if (team != null) {
                aliveTeams.add(team);
            }
        }
        return aliveTeams;
    }

    public Set<UUID> getWinningTeam() {
        Set<Set<UUID>> aliveTeams = getAliveTeams();
        // Example: two teams with one living player each gives a size of 2 and an empty result.
        // After one of them is eliminated the size is 1, and that team is returned. No living
        // teams also yields an empty set.
        if (aliveTeams.size() != 1) {
            return Set.of();
        }
        return aliveTeams.iterator().next();
    }

    // === Border ===

    /**
     * Initialisiere das Border-Zentrum als Mittelpunkt aller Spieler.
     */
    public void initBorderCenter(Collection<Player> players) {
        if (players.isEmpty()) {
            return;
        }
        Player first = players.iterator().next();
        double x = 0;
        double y = 0;
        double z = 0;
        int count = 0;
        for (Player player : players) {
            var loc = player.getLocation();
            x += loc.getX();
            y += loc.getY();
            z += loc.getZ();
            count++;
        }
        // The centre is the arithmetic mean position, for example players at x=0 and x=10 give
        // x=5. The world is taken from the first player only.
        borderCenter = new Location(first.getWorld(), x / count, y / count, z / count);
    }

    public void initBorderCenter(Player p1, Player p2) {
        initBorderCenter(List.of(p1, p2));
    }

    public boolean isInsideBorder(Player player) {
        if (borderCenter == null) {
            return true;
        }
        // A player in a different world always counts as outside the border.
        if (!player.getWorld().equals(borderCenter.getWorld())) {
            return false;
        }
        return player.getLocation().distance(borderCenter) <= borderRadius;
    }

    public boolean isInWarningZone(Player player) {
        if (borderCenter == null) {
            return false;
        }
        if (!player.getWorld().equals(borderCenter.getWorld())) {
            return false;
        }
        double dist = player.getLocation().distance(borderCenter);
        // Example: with radius 30 and warning radius 5, the warning zone covers distances above 25
        // up to and including 30.
        return dist > borderRadius - borderWarningRadius && dist <= borderRadius;
    }

    // === Timeout ===

    public boolean isTimedOut(long timeoutSeconds) {
        // Converts seconds to milliseconds and measures from construction time, not from any state
        // change.
        return (System.currentTimeMillis() - requestTimestamp) > (timeoutSeconds * 1000);
    }

    // === Getter/Setter ===

    public UUID getRequester() {
        return requester;
    }

    public UUID getTarget() {
        // Returns the second participant, or null when there is only one.
        return participants.size() > 1 ? participants.get(1) : null;
    }

    public List<UUID> getParticipants() {
        return participants;
    }

    public List<UUID> getTargets() {
        // Returns all participants except the requester, in participant order.
        return participants.stream().filter(id -> !id.equals(requester)).toList();
    }

    public List<Set<UUID>> getTeams() {
        return teams;
    }

    public Set<UUID> getPendingAcceptances() {
        // Returns a read-only view, so later accept calls are visible through it.
        return Collections.unmodifiableSet(pendingAcceptances);
    }

    public Set<UUID> getAlivePlayers() {
        return Collections.unmodifiableSet(alivePlayers);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Location getBorderCenter() {
        return borderCenter;
    }

    public double getBorderRadius() {
        return borderRadius;
    }

    public UUID getWinner() {
        return winner;
    }

    public UUID getLoser() {
        return loser;
    }

    /**
     * Recording a result also moves the duel to ENDED.
     */
    public void setResult(UUID winner, UUID loser) {
        this.winner = winner;
        this.loser = loser;
        this.state = State.ENDED;
    }
}
