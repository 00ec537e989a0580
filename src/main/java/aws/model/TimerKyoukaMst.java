/*
 * Root of a three-level tree, holding a list of TimerKyoukaItem, each of which carries kamoku and
 * bunya lists.
 */
package aws.model;

import java.util.List;

public class TimerKyoukaMst {
    private List<TimerKyoukaItem> kyouka;

    public List<TimerKyoukaItem> getKyouka() {
        return kyouka;
    }

    public void setKyouka(List<TimerKyoukaItem> kyouka) {
        this.kyouka = kyouka;
    }
}
