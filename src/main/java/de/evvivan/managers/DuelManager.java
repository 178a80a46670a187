/*
 * Runs player-versus-player duels through their whole life. A request builds one Duel and
 * registers it under every participant's UUID. Acceptance by all moves it from PENDING to a
 * countdown and then to ACTIVE with a circular border. Deaths, disconnects and staying outside the
 * border eliminate players until at most one team is left. activeDuels is the lookup behind every
 * public query, and duelTasks holds each duel's scheduled tasks so endDuel can cancel them
 * together. deathProtection blocks new requests for a while after a player is eliminated or loses,
 * and all three collections are plain HashMaps and HashSets with no locking.
 */
package de.evvivan.managers;

import de.evvivan.FighteBorder;
import de.evvivan.models.Duel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class DuelManager {

    private final FighteBorder plugin;
    /**
     * Each participant's UUID points to the same Duel instance. A player's entry is removed when
     * they are eliminated or when the duel ends, so a lookup here finds only players still taking
     * part.
     */
    private final Map<UUID, Duel> activeDuels = new HashMap<>();
    /**
     * Holds the countdown and border tasks of one duel, keyed by the requester's UUID, so endDuel
     * can cancel the whole list in one step.
     */
    private final Map<UUID, List<BukkitTask>> duelTasks = new HashMap<>();
    /**
     * Players who may not join a new request. Entries are added on elimination or loss and removed
     * by a delayed task after pvp.death-cooldown seconds.
     */
    private final Set<UUID> deathProtection = new HashSet<>();
    private BukkitTask timeoutTask;

    public DuelManager(FighteBorder plugin) {
        this.plugin = plugin;
        // The timeout checker starts as soon as the manager exists, so pending requests expire
        // without any other call.
        startTimeoutChecker();
    }

    // ─── Verwaltung ──────────────────────────────────────────────────────────

    public boolean sendRequest(Player requester, Player target) {
        // A one-on-one duel is an FFA with a single target, which gives two one-player teams.
        return sendFreeForAllRequest(requester, List.of(target));
    }

    public boolean sendFreeForAllRequest(Player requester, List<Player> targets) {
        List<Player> participants = new ArrayList<>();
        participants.add(requester);
        participants.addAll(targets);

        // Each player becomes a team of one. With requester A and targets B and C the teams are
        // [{A}, {B}, {C}], and the fight lasts until one of them is left.
        List<Set<UUID>> teams = participants.stream()
                .map(player -> {
                    Set<UUID> team = new LinkedHashSet<>();
                    team.add(player.getUniqueId());
                    return team;
                })
                .collect(Collectors.toList());

        return createRequest(requester, participants, teams, "FFA");
    }

    /**
     * The requester and teammate form the first team and both enemies the second; a player named
     * twice is rejected in createRequest.
     */
    public boolean sendTeamRequest(Player requester, Player teammate, Player enemy1, Player enemy2) {
        List<Player> participants = List.of(requester, teammate, enemy1, enemy2);
        Set<UUID> requesterTeam = new LinkedHashSet<>();
        requesterTeam.add(requester.getUniqueId());
        requesterTeam.add(teammate.getUniqueId());
        Set<UUID> enemyTeam = new LinkedHashSet<>();
        enemyTeam.add(enemy1.getUniqueId());
        enemyTeam.add(enemy2.getUniqueId());
        List<Set<UUID>> teams = List.of(requesterTeam, enemyTeam);
        return createRequest(requester, participants, teams, "2v2");
    }

    /**
     * Validates the whole group before anything is registered. On failure only the requester is
     * told why and false is returned; true means the duel is PENDING and every target has been
     * messaged.
     */
    private boolean createRequest(Player requester, List<Player> participants, List<Set<UUID>> teams, String modeName) {
        // Any repeated UUID is rejected with the cant-duel-self message, whether the requester
        // names themself or the same target appears twice.
        Set<UUID> uniqueIds = new LinkedHashSet<>();
        for (Player player : participants) {
            if (!uniqueIds.add(player.getUniqueId())) {
                requester.sendMessage(plugin.getPrefix() + plugin.msg("cant-duel-self"));
                return false;
            }
        }

        // Every participant, the requester included, must be outside any non-ended duel and free
        // of death protection. The message key tells the requester whether they or someone else is
        // protected.
        for (Player player : participants) {
            if (isInDuel(player.getUniqueId())) {
                requester.sendMessage(plugin.getPrefix() + plugin.msg("already-in-duel"));
                return false;
            }
            if (deathProtection.contains(player.getUniqueId())) {
                String key = player.equals(requester) ? "death-protection-self" : "death-protection-other";
                requester.sendMessage(plugin.getPrefix() + plugin.msg(key, "%player%", player.getName()));
                return false;
            }
        }

        double maxRange = plugin.getConfig().getDouble("pvp.request-range", 30);
        for (Player player : participants) {
            if (player.equals(requester)) continue;
            // The world check comes first because Location.distance refuses locations in different
            // worlds. With the default range of 30, a target 31 blocks away fails.
            if (!requester.getWorld().equals(player.getWorld()) || requester.getLocation().distance(player.getLocation()) > maxRange) {
                requester.sendMessage(plugin.getPrefix() + plugin.msg("too-far", "%range%", String.valueOf((int) maxRange)));
                return false;
            }
        }

        double borderRadius  = plugin.getConfig().getDouble("pvp.border-radius", 50);
        double borderWarning = plugin.getConfig().getDouble("pvp.border-warning", 10);
        List<UUID> participantIds = participants.stream().map(OfflinePlayer::getUniqueId).toList();
        // The duel is stored under every participant at once, so isInDuel is now true for all of
        // them and none can be drawn into a second request while this one is pending.
        Duel duel = new Duel(requester.getUniqueId(), participantIds, teams, borderRadius, borderWarning);
        for (UUID id : participantIds) {
            activeDuels.put(id, duel);
        }

        int timeout = plugin.getConfig().getInt("pvp.request-timeout", 30);
        // The requester's message lists only the other participants, while each target sees every
        // name, their own included.
        String targetNames = namesOf(participantIds.stream().filter(id -> !id.equals(requester.getUniqueId())).toList());
        requester.sendMessage(plugin.getPrefix() + plugin.msg("request-sent", "%player%", targetNames, "%seconds%", String.valueOf(timeout)) + " §7(" + modeName + ")");

        for (Player player : participants) {
            if (player.equals(requester)) continue;
            player.sendMessage(plugin.getPrefix() + plugin.msg("request-received", "%player%", requester.getName()) + " §7(" + modeName + ": " + namesOf(participantIds) + ")");
            sendActionBar(player, plugin.getPrefix() + "§e" + requester.getName() + " §f-> §a/pvpaccept §c/pvpdecline");
        }
        return true;
    }

    // ─── Akzeptieren / Ablehnen ──────────────────────────────────────────────

    public boolean acceptRequest(Player target) {
        // Picks a PENDING duel for which needsAcceptance holds for this player, so any invited
        // participant can answer, not only a single named target.
        Duel duel = getPendingRequestFor(target.getUniqueId());
        if (duel == null) {
            target.sendMessage(plugin.getPrefix() + plugin.msg("no-request"));
            return false;
        }

        duel.accept(target.getUniqueId());
        // The count is read after accept, so it reports how many answers are still outstanding.
        notifyAll(duel, plugin.msg("request-accepted", "%player%", target.getName(), "%remaining%", String.valueOf(duel.getPendingAcceptances().size())));

        if (!duel.isFullyAccepted()) return true;

        // The start needs every participant online. If anyone has left, the request is dropped
        // with no result and no stats.
        List<Player> players = getOnlineParticipants(duel);
        if (players.size() != duel.getParticipants().size()) {
            target.sendMessage(plugin.getPrefix() + plugin.msg("requester-offline"));
            endDuel(duel, Set.of(), Set.of());
            return false;
        }

        // Range is checked again against the requester's current position, since players can move
        // while the request is pending; an offline requester also ends the duel here.
        double maxRange = plugin.getConfig().getDouble("pvp.request-range", 30);
        Player requester = Bukkit.getPlayer(duel.getRequester());
        for (Player player : players) {
            if (requester == null || !requester.getWorld().equals(player.getWorld()) || requester.getLocation().distance(player.getLocation()) > maxRange) {
                notifyAll(duel, plugin.msg("target-too-far-accept"));
                endDuel(duel, Set.of(), Set.of());
                return false;
            }
        }

        startCountdown(duel, players);
        return true;
    }

    /**
     * One decline from any invited player cancels the whole request for all participants, with no
     * result recorded.
     */
    public boolean declineRequest(Player target) {
        Duel duel = getPendingRequestFor(target.getUniqueId());
        if (duel == null) {
            target.sendMessage(plugin.getPrefix() + plugin.msg("no-request"));
            return false;
        }
        Player requester = Bukkit.getPlayer(duel.getRequester());
        if (requester != null) requester.sendMessage(plugin.getPrefix() + plugin.msg("declined-sent", "%player%", target.getName()));
        target.sendMessage(plugin.getPrefix() + plugin.msg("declined-self"));
        endDuel(duel, Set.of(), Set.of());
        return true;
    }

    // ─── Countdown ───────────────────────────────────────────────────────────

    private void startCountdown(Duel duel, List<Player> players) {
        duel.setState(Duel.State.COUNTDOWN);
        // The border center is set before the countdown, from where the players stand when the
        // last acceptance arrives.
        duel.initBorderCenter(players);
        int cd = plugin.getConfig().getInt("pvp.start-countdown", 5);
        // Slowness lasts one second longer than the countdown, (5+1)*20 = 120 ticks at the
        // default, so it cannot wear off before the start task removes it.
        PotionEffect slow = new PotionEffect(PotionEffectType.SLOW, (cd + 1) * 20, 6, false, false);
        players.forEach(player -> player.addPotionEffect(slow));

        List<BukkitTask> tasks = new ArrayList<>();
        for (int i = cd; i >= 1; i--) {
            final int sec = i;
            tasks.add(Bukkit.getScheduler().runTaskLater(plugin, () -> {
                List<Player> online = getOnlineParticipants(duel);
                // A participant going offline during the countdown cancels the duel without a
                // result, and endDuel also cancels the ticks still scheduled.
                if (online.size() != duel.getParticipants().size()) {
                    endDuel(duel, Set.of(), Set.of());
                    return;
                }
                // The last three seconds are shown in red with a lower click pitch.
                String col = sec <= 3 ? "§c" : "§e";
                for (Player player : online) {
                    sendTitle(player, col + sec, "§7...", 0, 25, 5);
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, sec <= 3 ? 0.7f : 1f);
                }
            }, (cd - i) * 20L));
        }

        tasks.add(Bukkit.getScheduler().runTaskLater(plugin, () -> {
            List<Player> online = getOnlineParticipants(duel);
            if (online.size() != duel.getParticipants().size()) {
                endDuel(duel, Set.of(), Set.of());
                return;
            }

            // ACTIVE is set before the border task starts; handlePlayerDeath and the border task
            // ignore the duel in any other state.
            duel.setState(Duel.State.ACTIVE);
            for (Player player : online) {
                plugin.getInventoryManager().saveVitalsOnDuelStart(player);
                player.removePotionEffect(PotionEffectType.SLOW);
                sendTitle(player, plugin.msg("title-start"), plugin.msg("title-vs", "%player%", namesOf(duel.getOpponents(player.getUniqueId()))), 5, 35, 10);
                player.sendMessage(plugin.getPrefix() + plugin.msg("duel-start"));
                player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.4f, 1.2f);
            }
            // The border task joins the same list, so endDuel cancels it together with the
            // countdown tasks.
            startBorderTask(duel, tasks);
        }, cd * 20L));

        // The list is stored at once, so a duel ended during the countdown still finds and cancels
        // its pending ticks.
        duelTasks.put(duel.getRequester(), tasks);
    }

    // ─── Grenzen-Task ────────────────────────────────────────────────────────

    private void startBorderTask(Duel duel, List<BukkitTask> existingTasks) {
        // Both collections live only in this task's closure. alreadyWarned limits the warning-zone
        // cue, and borderCountdown counts the seconds each player has been outside.
        Set<UUID> alreadyWarned = new HashSet<>();
        Map<UUID, Integer> borderCountdown = new HashMap<>();

        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (duel.getState() != Duel.State.ACTIVE) return;

            // A copy is iterated because eliminatePlayer changes the alive set. The tick ends
            // after one elimination, so at most one offline player is removed per second.
            for (UUID id : new ArrayList<>(duel.getAlivePlayers())) {
                Player player = Bukkit.getPlayer(id);
                if (player != null && player.isOnline()) continue;
                eliminatePlayer(duel, id, true);
                return;
            }

            spawnBorderParticles(duel);

            for (Player player : getOnlineAlivePlayers(duel)) {
                updateHUD(player, duel);
                UUID uid = player.getUniqueId();

                if (!duel.isInsideBorder(player)) {
                    // Counts down from 5: the first tick outside stores 4, then 3, 2 and 1, and
                    // the fifth straight tick outside reaches 0 and eliminates the player.
                    int remaining = borderCountdown.getOrDefault(uid, 5) - 1;
                    if (remaining <= 0) {
                        player.sendMessage(plugin.getPrefix() + plugin.msg("border-left"));
                        eliminatePlayer(duel, uid, true);
                        // The tick stops here because the elimination may have ended the duel,
                        // which leaves the player list stale.
                        return;
                    }
                    borderCountdown.put(uid, remaining);
                    player.sendMessage(plugin.getPrefix() + plugin.msg("border-warning", "%seconds%", String.valueOf(remaining)));
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
                    sendActionBar(player, plugin.msg("actionbar-border-countdown", "%seconds%", String.valueOf(remaining)));
                } else if (duel.isInWarningZone(player)) {
                    // Coming back inside the border resets the countdown, so the next exit starts
                    // again from 5.
                    borderCountdown.remove(uid);
                    if (alreadyWarned.add(uid)) {
                        sendActionBar(player, plugin.msg("actionbar-border-warn"));
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 0.8f);
                    }
                } else {
                    // Only the inner area clears alreadyWarned. A player who goes from the warning
                    // zone to outside and back therefore gets no second cue.
                    alreadyWarned.remove(uid);
                    borderCountdown.remove(uid);
                }
            }
        }, 20L, 20L);

        existingTasks.add(task);
        // The same list is put under the requester again after the border task joins it.
        duelTasks.put(duel.getRequester(), existingTasks);
    }

    private void updateHUD(Player self, Duel duel) {
        // Distance is measured to the border center. Only values under 15 blocks are shown, cut to
        // an int, and the value is negative outside the border. In another world there is no
        // distance (NaN), so only the alive names are shown.
        double dist = self.getWorld().equals(duel.getBorderCenter().getWorld()) ? self.getLocation().distance(duel.getBorderCenter()) : Double.NaN;
        double remaining = duel.getBorderRadius() - dist;
        String alive = plugin.msg("hud-alive", "%players%", namesOf(duel.getAlivePlayers()));
        // Example with radius 50: a distance of 40 gives 10 and a distance of 53 gives -3, both
        // shown, while a distance of 20 gives 30 and hides the border part.
        String border = remaining < 15 ? " " + plugin.msg("hud-border", "%distance%", String.valueOf((int) remaining)) : "";
        sendActionBar(self, alive + border);
    }

    // ─── Tod ─────────────────────────────────────────────────────────────────

    public void handlePlayerDeath(Player dead) {
        // Only deaths in an ACTIVE duel count; deaths while the duel is PENDING or in COUNTDOWN
        // are ignored here.
        Duel duel = activeDuels.get(dead.getUniqueId());
        if (duel == null || duel.getState() != Duel.State.ACTIVE) return;
        // The first other alive online player's position is saved as the dead player's respawn
        // location. If nobody else is left, nothing is saved.
        Player respawnAnchor = getOnlineAlivePlayers(duel).stream().filter(player -> !player.equals(dead)).findFirst().orElse(null);
        if (respawnAnchor != null) {
            plugin.getInventoryManager().saveRespawnLocation(dead.getUniqueId(), respawnAnchor.getLocation());
        }
        eliminatePlayer(duel, dead.getUniqueId(), true);
    }

    public void eliminatePlayer(Duel duel, UUID loserId, boolean startProtection) {
        // This guard makes repeated calls for the same player harmless, for example a death and a
        // border timeout landing close together.
        if (duel.getState() == Duel.State.ENDED || !duel.isAlive(loserId)) return;
        duel.eliminate(loserId);
        // Once the loser's entry is removed, isInDuel and getDuel no longer find this duel for
        // them, while it keeps running for the rest.
        activeDuels.remove(loserId);

        if (startProtection) {
            startDeathProtection(loserId);
        }

        Player loser = Bukkit.getPlayer(loserId);
        if (loser != null && loser.isOnline()) {
            sendTitle(loser, plugin.msg("title-lose"), plugin.msg("duel-eliminated"), 10, 50, 15);
            loser.sendMessage(plugin.getPrefix() + plugin.msg("duel-eliminated"));
        }

        // The duel ends when one or no team is left alive, and losers are all participants outside
        // getWinningTeam. For example, in an FFA of A, B and C where C and then B fall, the losers
        // are B and C.
        if (duel.getAliveTeams().size() <= 1) {
            Set<UUID> winners = duel.getWinningTeam();
            Set<UUID> losers = duel.getParticipants().stream().filter(id -> !winners.contains(id)).collect(Collectors.toSet());
            endDuel(duel, winners, losers);
        }
    }

    // ─── Duell beenden ───────────────────────────────────────────────────────

    public void endDuel(Duel duel, UUID winnerId, UUID loserId) {
        // A null on either side ends the duel without a result instead of recording stats.
        if (winnerId == null || loserId == null) {
            endDuel(duel, Set.of(), Set.of());
            return;
        }
        endDuel(duel, Set.of(winnerId), Set.of(loserId));
    }

    public void endDuel(Duel duel, Set<UUID> winnerIds, Set<UUID> loserIds) {
        // Setting ENDED first makes every later call return at once. This matters because
        // eliminatePlayer, the border task and the countdown tasks can all reach this method.
        if (duel.getState() == Duel.State.ENDED) return;
        duel.setState(Duel.State.ENDED);

        List<BukkitTask> tasks = duelTasks.remove(duel.getRequester());
        if (tasks != null) tasks.forEach(BukkitTask::cancel);
        // Each participant loses their map entry, and those found through Bukkit.getPlayer also
        // lose any leftover slowness.
        for (UUID id : duel.getParticipants()) {
            activeDuels.remove(id);
            Player player = Bukkit.getPlayer(id);
            if (player != null) player.removePotionEffect(PotionEffectType.SLOW);
        }

        // Empty sets mean a cancelled duel: cleanup only, with no stats, titles or broadcast.
        if (winnerIds.isEmpty() || loserIds.isEmpty()) return;

        // Only the first member of each set is stored on the duel. The loser set built in
        // eliminatePlayer comes from Collectors.toSet and has no defined order.
        UUID firstWinner = winnerIds.iterator().next();
        UUID firstLoser = loserIds.iterator().next();
        duel.setResult(firstWinner, firstLoser);
        String winnerNames = namesOf(winnerIds);
        String loserNames = namesOf(loserIds);

        for (UUID winnerId : winnerIds) {
            plugin.getStatsManager().recordWin(winnerId);
            // A winner who died before the end keeps the backup of that death until respawn.
            if (!plugin.getInventoryManager().hasSaved(winnerId)) plugin.getInventoryManager().clearSaved(winnerId);
            Player winner = Bukkit.getPlayer(winnerId);
            if (winner != null && winner.isOnline()) {
                sendTitle(winner, plugin.msg("title-win"), plugin.msg("title-vs", "%player%", loserNames), 10, 60, 20);
                winner.sendMessage(plugin.getPrefix() + plugin.msg("duel-end-win", "%loser%", loserNames));
                winner.playSound(winner.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            }
        }

        for (UUID loserId : loserIds) {
            plugin.getStatsManager().recordLoss(loserId);
            // Losers get protection here too. startDeathProtection skips anyone already protected
            // from their elimination, so their timer is not restarted.
            startDeathProtection(loserId);
            Player loser = Bukkit.getPlayer(loserId);
            if (loser != null && loser.isOnline()) {
                sendTitle(loser, plugin.msg("title-lose"), plugin.msg("title-vs", "%player%", winnerNames), 10, 60, 20);
                loser.sendMessage(plugin.getPrefix() + plugin.msg("duel-end-lose", "%winner%", winnerNames));
                loser.playSound(loser.getLocation(), Sound.ENTITY_WITHER_DEATH, 0.5f, 1.5f);
            }
        }

        Bukkit.broadcastMessage(plugin.getPrefix() + plugin.msg("broadcast-win", "%winner%", winnerNames, "%loser%", loserNames));
    }

    public void endAllDuels() {
        // A set of the values removes duplicates, since one Duel sits under several UUIDs, and the
        // copy keeps endDuel from changing the map while it is being iterated.
        new HashSet<>(activeDuels.values()).forEach(d -> endDuel(d, Set.of(), Set.of()));
    }

    // ─── Death-Cooldown ──────────────────────────────────────────────────────

    private void startDeathProtection(UUID playerId) {
        // Protection that is already running is left alone; a second call neither extends it nor
        // sends a second message.
        if (deathProtection.contains(playerId)) return;
        int cd = plugin.getConfig().getInt("pvp.death-cooldown", 10);
        deathProtection.add(playerId);
        Player p = Bukkit.getPlayer(playerId);
        if (p != null && p.isOnline())
            p.sendMessage(plugin.getPrefix() + plugin.msg("death-protection-start", "%seconds%", String.valueOf(cd)));
        // With the default of 10 seconds, removal runs after 200 ticks. This task is not kept in
        // duelTasks, so ending a duel does not shorten protection.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            deathProtection.remove(playerId);
            Player pl = Bukkit.getPlayer(playerId);
            if (pl != null && pl.isOnline())
                pl.sendMessage(plugin.getPrefix() + plugin.msg("death-protection-end"));
        }, cd * 20L);
    }

    // ─── Hilfsmethoden ───────────────────────────────────────────────────────

    private void startTimeoutChecker() {
        // The timeout is read once, so a changed pvp.request-timeout only applies to a new
        // manager. The check runs every 40 ticks, which lets a request outlive its timeout by up
        // to about two seconds.
        long timeoutSec = plugin.getConfig().getInt("pvp.request-timeout", 30);
        timeoutTask = Bukkit.getScheduler().runTaskTimer(plugin, () ->
                new HashSet<>(activeDuels.values()).stream()
                        .filter(d -> d.getState() == Duel.State.PENDING && d.isTimedOut(timeoutSec))
                        .forEach(d -> { notifyAll(d, plugin.msg("request-timeout")); endDuel(d, Set.of(), Set.of()); }),
                40L, 40L);
    }

    /**
     * Draws the border as 36 particles, one every 10 degrees, on a circle of the border radius at
     * the center's height. Nothing is drawn while no center is set.
     */
    private void spawnBorderParticles(Duel duel) {
        Location center = duel.getBorderCenter();
        if (center == null) return;
        double r = duel.getBorderRadius();
        for (int i = 0; i < 36; i++) {
            double angle = (2 * Math.PI / 36) * i;
            Location loc = new Location(center.getWorld(),
                    center.getX() + r * Math.cos(angle), center.getY(), center.getZ() + r * Math.sin(angle));
            center.getWorld().spawnParticle(Particle.VILLAGER_ANGRY, loc, 1, 0, 0, 0, 0);
        }
    }

    /**
     * True through PENDING, COUNTDOWN and ACTIVE, while isInActiveDuel only holds for a player who
     * is fighting and still alive.
     */
    public boolean isInDuel(UUID id) { Duel d = activeDuels.get(id); return d != null && d.getState() != Duel.State.ENDED; }
    public boolean isInActiveDuel(UUID id) { Duel d = activeDuels.get(id); return d != null && d.getState() == Duel.State.ACTIVE && d.isAlive(id); }
    public Duel getDuel(UUID id) { return activeDuels.get(id); }
    public boolean hasDeathProtection(UUID id) { return deathProtection.contains(id); }

    /**
     * Prueft, ob der Spieler naeher als zwei Grenzradien an einem Teilnehmer
     * eines bestehenden Duells in derselben Welt steht.
     */
    public boolean wouldOverlapWithActiveDuel(Player newPlayer) {
        // Pending and countdown duels count as well. The configured radius is used rather than
        // each duel's own, so with the default of 50 any participant closer than 100 blocks blocks
        // the new player.
        if (activeDuels.isEmpty()) return false;
        double borderRadius = plugin.getConfig().getDouble("pvp.border-radius", 50);
        for (Duel activeDuel : activeDuels.values()) {
            for (UUID participantId : activeDuel.getParticipants()) {
                Player participant = Bukkit.getPlayer(participantId);
                if (participant == null || !participant.isOnline()) continue;
                if (!newPlayer.getWorld().equals(participant.getWorld())) continue;
                double distance = newPlayer.getLocation().distance(participant.getLocation());
                // Kritisch sobald die Duell-Grenzen (Radius beider Spieler) ueberlappen
                if (distance < borderRadius * 2) return true;
            }
        }
        return false;
    }

    private Duel getPendingRequestFor(UUID targetId) {
        // If several pending duels await the same player, the first in HashMap iteration order is
        // taken, and that order is not defined.
        return activeDuels.values().stream()
                .filter(d -> d.getState() == Duel.State.PENDING && d.needsAcceptance(targetId))
                .findFirst().orElse(null);
    }

    private List<Player> getOnlineParticipants(Duel duel) {
        return duel.getParticipants().stream().map(Bukkit::getPlayer).filter(player -> player != null && player.isOnline()).toList();
    }

    private List<Player> getOnlineAlivePlayers(Duel duel) {
        return duel.getAlivePlayers().stream().map(Bukkit::getPlayer).filter(player -> player != null && player.isOnline()).toList();
    }

    /**
     * Joins the names with a comma and a space; an empty input gives an empty string.
     */
    private String namesOf(Iterable<UUID> ids) {
        List<String> names = new ArrayList<>();
        for (UUID id : ids) {
            names.add(nameOf(id));
        }
        return String.join(", ", names);
    }

    /**
     * Falls back from the online name to the offline name and then to the UUID string, so it never
     * returns null.
     */
    private String nameOf(UUID id) {
        Player p = Bukkit.getPlayer(id);
        String name = p != null ? p.getName() : Bukkit.getOfflinePlayer(id).getName();
        return name != null ? name : id.toString();
    }

    private void notifyAll(Duel duel, String msg) {
        for (UUID id : duel.getParticipants()) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) p.sendMessage(plugin.getPrefix() + msg);
        }
    }

    private void sendTitle(Player p, String title, String sub, int in, int stay, int out) {
        p.sendTitle(title, sub, in, stay, out);
    }

    private void sendActionBar(Player p, String msg) {
        // Legacy § color codes are turned into components, so the action bar keeps its colors.
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText(msg));
    }
}
