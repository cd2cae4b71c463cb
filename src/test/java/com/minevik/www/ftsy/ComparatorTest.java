/*
 * Sorts copies of one fixed player list and one fixed friend list with each comparator and checks
 * the resulting order against an expected one. player() and friend() fill the beans through their
 * setters, and sorted() and sortedFriends() sort the copy and join the names into a string, so
 * each assertion reads left to right.
 */
package com.minevik.www.ftsy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** The orders the player and friend lists are sorted in, ties included. */
public class ComparatorTest {

    private static Player player(String displayName, String name, int value, int goals, int lastSeason,
                                 String opponent, String team, String position) {
        Player player = new Player();
        player.setDisplayName(displayName);
        player.setName(name);
        player.setMarketValue(value);
        player.setGoals1516(goals);
        player.setGoals1415(lastSeason);
        player.setOpponent(opponent);
        player.setTeam(team);
        player.setPosition(position);
        return player;
    }

    /**
     * The rows are built to tie: a and b share value, goals and last season and differ in opponent
     * and team only by letter case, while c1 and c2 differ only in display name, opponent and
     * position.
     */
    private static final List<Player> PLAYERS = Arrays.asList(
            player("b", "Bale", 8, 3, 5, "Hull", "Spurs", "M/F"),
            player("a", "Alli", 8, 3, 5, "hull", "spurs", "M"),
            player("c2", "Costa", 4, 9, -1, "Arsenal", "Chelsea", "F"),
            player("c1", "Costa", 4, 9, -1, "Burnley", "Chelsea", "D/M"),
            player("É", "Eto", 12, 0, 2, "Arsenal", "Everton", "D"));

    /**
     * Sorting a copy starts every call from the listed order. List.sort is stable, so c1 landing
     * before c2 by market value shows the comparator itself separates them.
     */
    private static String sorted(Comparator<Player> comparator) {
        List<Player> players = new ArrayList<>(PLAYERS);
        players.sort(comparator);
        StringBuilder order = new StringBuilder();
        for (Player player : players) {
            order.append(player.getDisplayName()).append(' ');
        }
        return order.toString().trim();
    }

    @Test
    public void playerStatsSortWithTiesBrokenByName() {
        assertEquals("c1 c2 a b É", sorted(new marketValueComparator()));
        assertEquals("c1 c2 a b É", sorted(new goalsComparator()));
        assertEquals("a b É c1 c2", sorted(new goalsLastYearComparator()));
        // Arsenal (c2, then É) comes before Burnley, then hull and Hull. a before b shows that
        // letter case does not decide, since plain String order would put Hull first.
        assertEquals("c2 É c1 a b", sorted(new opponentComparator()));
        assertEquals("c2 c1 É a b", sorted(new teamComparator()));
        // The expected order runs D, D/M, M, M/F, F rather than alphabetically, which would put
        // c2's F before a's M.
        assertEquals("É c1 a b c2", sorted(new positionComparator()));
        assertEquals("a b c1 c2 É", sorted(new playerNameComparator()));
    }

    private static Friend friend(String name, int type, int lastWeek, int total) {
        Friend friend = new Friend();
        friend.setName(name);
        friend.setType(type);
        friend.setLastWeek(lastWeek);
        friend.setTotal(total);
        return friend;
    }

    private static String sortedFriends(Comparator<Friend> comparator) {
        List<Friend> friends = new ArrayList<>(Arrays.asList(friend("bea", 0, 10, 40), friend("Ana", 0, 10, 50),
                friend("Zed League", 1, 0, 0), friend("Cid", 0, 30, 20), friend("alpha League", 1, 0, 0)));
        friends.sort(comparator);
        StringBuilder order = new StringBuilder();
        for (Friend friend : friends) {
            order.append(friend.getName()).append(", ");
        }
        return order.toString();
    }

    @Test
    public void leaguesComeFirstThenFriendsByPointsOrName() {
        // Leagues lead, with alpha before Zed even though 'Z' sorts before 'a' in plain String
        // order. Friends follow by last week: Cid's 30 comes first, and Ana and bea tie on 10, so
        // the name settles it.
        assertEquals("alpha League, Zed League, Cid, Ana, bea, ", sortedFriends(new lastWeekComparator()));
        assertEquals("alpha League, Zed League, Ana, bea, Cid, ", sortedFriends(new totalComparator()));
        assertEquals("alpha League, Zed League, Ana, bea, Cid, ", sortedFriends(new nameComparator()));
    }
}
