/*
 * Holds a column of Rule components for the tracks shown by a graph panel, and passes each sizing
 * and zoom command on to every one of them. The constructor copies the single-panel flag and the
 * track indices from the AllGraphsAndToolBarsPanel, then calls setRulers. In multi-panel mode
 * setRulers builds one Rule per track index. In single-panel mode it builds a Rule for the first
 * index only, preceded by an XYRule when that track has been spectrum analysed. setRulers replaces
 * rulesArray wholesale, so callers holding the public array must re-read it after resetRulers.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.recording.Recording;

public class AllRulesPanel extends JPanel {
    public JPanel rulesHolder;
    Recording recording;

    public Rule[] rulesArray;

    AllGraphsAndToolBarsPanel graphsPanel;

    JDiscFrame parent;

    boolean isSinglePanel;

    int[] indicesOfTracks;

    GraphTheme graphTheme;

    public AllRulesPanel(JDiscFrame parent, Recording recording,
            AllGraphsAndToolBarsPanel graphsPanel) {
        super(new BorderLayout());
        this.recording = recording;
        this.isSinglePanel = graphsPanel.getIsSinglePanel();

        this.graphsPanel = graphsPanel;

        this.parent = parent;

        rulesHolder = new JPanel(new VisibleGridLayout(0, 1, 0, 10));
        rulesHolder.setVisible(true);
        rulesHolder.setBorder(new EmptyBorder(0, 0, 0, 0));
        add(rulesHolder, BorderLayout.CENTER);

        // This array is sized by the total track count only until setRulers replaces it with one
        // sized for the tracks actually shown.
        rulesArray = new Rule[recording.getNumTracks()];
        graphTheme = JDisc.gtm.getDefaultTheme();
        indicesOfTracks = graphsPanel.getIndicesOfTracks();
        setRulers();
    }

    public Dimension getPVSize() {

        // Reads the first rule only; in multi-panel mode an empty track-index array leaves no rule
        // here, and this throws.
        return rulesArray[0].getPreferredSize();
    }

    private void setRulers() {

        if (!isSinglePanel) {
            rulesArray = new Rule[indicesOfTracks.length];
            for (int i = 0; i < rulesArray.length; i++) {
                rulesArray[i] = new Rule(parent, recording, indicesOfTracks[i],
                        false, graphTheme);
                rulesHolder.add(rulesArray[i]);
                // 71 by 50 is only a starting size; setPreferredHeight later sets each width from
                // that rule's yAxisOffset.
                rulesArray[i].setPreferredSize(new Dimension(71, 50));
                rulesArray[i].setVisible(true);
            }
        } else {
            // A spectrum-analysed track gets two rules, with the XYRule first, both built for the
            // same first track index.
            if (recording.getDescriptor(indicesOfTracks[0]).hasBeenSpectrumAnalysed) {
                rulesArray = new Rule[2];
                rulesArray[0] = new XYRule(parent, recording,
                        indicesOfTracks[0], false, graphTheme, true);
                rulesHolder.add(rulesArray[0]);
                rulesArray[0].setPreferredSize(new Dimension(71, 50));
                rulesArray[0].setVisible(true);
                rulesArray[1] = new Rule(parent, recording, indicesOfTracks[0],
                        false, graphTheme);
                rulesHolder.add(rulesArray[1]);
                rulesArray[1].setPreferredSize(new Dimension(71, 50));
                rulesArray[1].setVisible(true);
            } else {
                rulesArray = new Rule[1];
                rulesArray[0] = new Rule(parent, recording, indicesOfTracks[0],
                        false, graphTheme);
                rulesHolder.add(rulesArray[0]);
                rulesArray[0].setPreferredSize(new Dimension(71, 50));
                rulesArray[0].setVisible(true);
            }
        }
    }

    public void repaintRules() {
        for (int i = 0; i < rulesArray.length; i++) {
            rulesArray[i].repaint();
        }
    }

    /**
     * The height is shared by all rules, but each keeps its own width taken from its yAxisOffset.
     */
    public void setPreferredHeight(int finalHeight) {
        for (int i = 0; i < rulesArray.length; i++) {
            rulesArray[i]
                    .setPreferredSize(new Dimension(rulesArray[i].yAxisOffset,
                            finalHeight));
        }
    }

    public void setSlidingGraphHeight(int x) {
        for (int i = 0; i < rulesArray.length; i++) {
            rulesArray[i].setSlidingGraphHeight(x);
        }
    }

    public void zoomedOutOnY() {
        for (int i = 0; i < rulesArray.length; i++) {
            rulesArray[i].zoomedOutOnY();
        }
    }

    public void zoomedInOnY() {
        for (int i = 0; i < rulesArray.length; i++) {
            rulesArray[i].zoomedInOnY();
        }
    }

    public void zoomedInOnX() {
        for (int i = 0; i < rulesArray.length; i++) {
            rulesArray[i].zoomedInOnX();
        }
    }

    public void zoomedOutOnX() {
        for (int i = 0; i < rulesArray.length; i++) {
            rulesArray[i].zoomedOutOnX();
        }
    }

    public int getZoomFactorX() {
        // Reads the first rule only; every rule receives the same zoom calls through this panel.
        return rulesArray[0].getZoomFactorX();
    }

    public void setSlidingGraphWidth(int x) {
        for (int i = 0; i < rulesArray.length; i++) {
            rulesArray[i].setSlidingGraphWidth(x);
        }
    }

    public void resetRulers() {
        // The old holder and its rules are removed before rebuilding, so rules are not added
        // twice; setRulers then creates fresh Rule objects from the stored track indices and
        // theme.
        this.remove(rulesHolder);
        rulesHolder = new JPanel(new VisibleGridLayout(0, 1, 0, 10));
        rulesHolder.setBorder(new EmptyBorder(0, 0, 0, 0));
        setRulers();
        add(rulesHolder, BorderLayout.CENTER);
    }

}
