/*
 * Holds one player's duel wins, losses, current win streak and best streak. addWin and addLoss
 * update these counters, and the ratio getters derive wins per loss.
 */
package de.evvivan.models;

import java.util.UUID;

public class PlayerStats {

    private final UUID playerId;
    private int wins;
    private int losses;
    private int streak;
    private int bestStreak;

    public PlayerStats(UUID playerId) {
        this.playerId = playerId;
        this.wins = 0;
        this.losses = 0;
        this.streak = 0;
        this.bestStreak = 0;
    }

    public PlayerStats(UUID playerId, int wins, int losses, int streak, int bestStreak) {
        this.playerId = playerId;
        this.wins = wins;
        this.losses = losses;
        this.streak = streak;
        this.bestStreak = bestStreak;
    }

    public void addWin() {
        wins++;
        streak++;
        // bestStreak only ever rises, keeping the highest streak reached.
        if (streak > bestStreak) {
            bestStreak = streak;
        }
    }

    public void addLoss() {
        losses++;
        // Any loss resets the current streak but leaves bestStreak unchanged.
        streak = 0;
    }

    public int getKDRatio() {
        if (losses == 0) {
            // With no losses the ratio is the win count, which avoids dividing by zero.
            return wins;
        }
        // Integer division truncates: 5 wins and 2 losses give 2.
        return wins / losses;
    }

    public double getKDRatioDouble() {
        if (losses == 0) {
            return wins;
        }
        // Rounds to two decimals: 5 wins and 3 losses give 1.666…, scaled to 166.67, rounded to
        // 167, giving 1.67.
        return Math.round((double) wins / losses * 100.0) / 100.0;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public int getWins() {
        return wins;
    }

    public int getLosses() {
        return losses;
    }

    public int getStreak() {
        return streak;
    }

    public int getBestStreak() {
        return bestStreak;
    }
}
