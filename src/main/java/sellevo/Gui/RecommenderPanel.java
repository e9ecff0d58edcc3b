package sellevo.Gui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import freemind.controller.Controller;
import freemind.modes.MindMapNode;
import freemind.modes.ModeController;
import freemind.modes.mindmapmode.MindMapController;
import freemind.modes.mindmapmode.MindMapMapModel;
import freemind.view.mindmapview.NodeView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import sellevo.Gui.Transferable.TitleLinkPair;
import sellevo.SciPloreUtils;
import sellevo.SciPloreWebClient;
import sellevo.Thread.EventSenderThread;

public class RecommenderPanel {
    private JPanel panelMain;
    private JLabel labelMoreInfo;
    private JLabel labelFirstRecommTitle;
    private JLabel labelSecondRecommTitle;
    private JLabel labelThirdRecommTitle;
    private JPanel panelRecommendations;
    private JLabel labelHeader;
    private JPanel panelWait;
    private JLabel labelWait;

    private Controller controller;
    private String labelFirstRecommTitleText;
    private String labelSecondRecommTitleText;
    private String labelThirdRecommTitleText;

    private RecommenderTask task;

    private URL labelFirstRecommLink;
    private URL labelSecondRecommLink;
    private URL labelThirdRecommLink;

    // list in the same order as the recom links
    private List<Integer> recommEventIDs;


    public RecommenderPanel(Controller c){
        $$$setupUI$$$();
        controller = c;

        setListeners();

        labelMoreInfo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labelMoreInfo.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    controller.getFrame().openDocument(new URL("http://www.mindmap-tools.example/rec_sellevo_en.php"));
                    new EventSenderThread(SciPloreUtils.EVENT_MORE_INFO_RECOMM,  "");
                } catch (Exception ex){
                    SciPloreUtils.logException(getClass().getName(), ex, Level.WARNING);
                }
            }
        });

        labelFirstRecommTitle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labelFirstRecommTitle.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    if(recommEventIDs.get(0) != null){
                        new EventSenderThread(SciPloreUtils.EVENT_RANDOM_RECOMMENDATION_CLICKED,  recommEventIDs.get(0).toString());
                    }
                    controller.getFrame().openDocument(labelFirstRecommLink);
                } catch (Exception ex){
                    SciPloreUtils.logException(getClass().getName(), ex, Level.WARNING);
                }
            }
        });

        labelSecondRecommTitle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labelSecondRecommTitle.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    if(recommEventIDs.get(1) != null){
                        new EventSenderThread(SciPloreUtils.EVENT_RANDOM_RECOMMENDATION_CLICKED,  recommEventIDs.get(1).toString());
                    }
                    controller.getFrame().openDocument(labelSecondRecommLink);
                } catch (Exception ex){
                    SciPloreUtils.logException(getClass().getName(), ex, Level.WARNING);
                }
            }
        });

        labelThirdRecommTitle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labelThirdRecommTitle.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    if(recommEventIDs.get(2) != null){
                        new EventSenderThread(SciPloreUtils.EVENT_RANDOM_RECOMMENDATION_CLICKED,  recommEventIDs.get(2).toString());
                    }
                    controller.getFrame().openDocument(labelThirdRecommLink);
                } catch (Exception ex){
                    SciPloreUtils.logException(getClass().getName(), ex, Level.WARNING);
                }
            }
        });


        labelWait.setIcon(new ImageIcon(controller.getResource("images/ajax-loader.gif")));
        panelWait.setVisible(false);

        MindMapNode node = controller.getModeController().getSelected();
        if(node != null){
            task = new RecommenderTask(node);
            task.execute();
        } else {
            panelRecommendations.setVisible(false);
        }
    }

    private void setListeners() {
        controller.getModeController().registerNodeSelectionListener(new RecommenderNodeSelectionListener());
    }


    public void update(Controller controller){
        this.controller = controller;
        setListeners();
    }


	   public void updateRecommendationLabels(){
        setTitleLabelsWidth();

        labelFirstRecommTitle.setText(getOptimalString(labelFirstRecommTitle, labelFirstRecommTitleText));
        labelFirstRecommTitle.setToolTipText(labelFirstRecommTitleText);

        labelSecondRecommTitle.setText(getOptimalString(labelSecondRecommTitle, labelSecondRecommTitleText));
        labelSecondRecommTitle.setToolTipText(labelSecondRecommTitleText);

        labelThirdRecommTitle.setText(getOptimalString(labelThirdRecommTitle, labelThirdRecommTitleText));
        labelThirdRecommTitle.setToolTipText(labelThirdRecommTitleText);
    }





    public JPanel getPanelMain() {
        return panelMain;
    }


    private String getOptimalString(Component c, String s){
        if(s == null || c == null){
            return null;
        }
        boolean addDots = false;
        boolean addSecondLine = false;
        FontMetrics fm = c.getFontMetrics(c.getFont());
        int width = fm.stringWidth(s);
        String temp = s;

        while(width > c.getWidth() && s.length()>1){
            s = s.substring(0, s.length() - 2);
            width = fm.stringWidth(s);
            addSecondLine = true;
        }

        if(addSecondLine){
            String secondLine = temp.substring(s.length(), temp.length());
            width = fm.stringWidth(secondLine);

            while(width > c.getWidth() && secondLine.length()>1){
                secondLine = secondLine.substring(0, secondLine.length() - 2);
                width = fm.stringWidth(secondLine + "...");
                addDots = true;
            }
            if(addDots){
                s = s + "<br>" + secondLine + "...";
            } else {
                s = s + "<br>" + secondLine;
            }
        }
        s = "<html><u>" + s + "</u><html>";
        return s;
    }


    private void setTitleLabelsWidth() {
        panelRecommendations.setSize(panelMain.getWidth()-18, panelRecommendations.getHeight());

        int width = panelRecommendations.getWidth()-20;
        labelFirstRecommTitle.setSize(width, labelFirstRecommTitle.getHeight());
        labelSecondRecommTitle.setSize(width, labelSecondRecommTitle.getHeight());
        labelThirdRecommTitle.setSize(width, labelThirdRecommTitle.getHeight());
    }


    public int getMinimumWidth(){
        FontMetrics fm = labelHeader.getFontMetrics(labelHeader.getFont());
        return fm.stringWidth(labelHeader.getText()+ "OOO");
    }


    public void executeWait(int n) { // busy-waits for n milliseconds
        long t0, t1;
        t0 =  System.currentTimeMillis();
        do{
            t1 = System.currentTimeMillis();
        } while (t1 - t0 < n);
    }



    // starts a new recommendation search when a node is selected or updated
    private class RecommenderNodeSelectionListener implements ModeController.NodeSelectionListener {

        public void onUpdateNodeHook(MindMapNode node) {
            MindMapMapModel model = node.getMap();
            if(model.getAutomaticSaveLock()){
                return;
            }
             if(node.getText() == null || node.getText().isEmpty()){
                return;
            }

            if(task != null){
                task.cancel(true);
            }
            task = new RecommenderTask(node);
            task.execute();

        }

        public void onSelectHook(NodeView node) {
            MindMapMapModel model = node.getModel().getMap();
            if(model.getAutomaticSaveLock()){
                return;
            }
            if(node.getModel().getText() == null || node.getModel().getText().isEmpty()){
                return;
            }
            if(task != null){
                task.cancel(true);
            }
            task = new RecommenderTask(node.getModel());
            task.execute();


        }

        public void onDeselectHook(NodeView node) {

        }

        public void onSaveNode(MindMapNode node) {

        }
    }


    public class RecommenderTask extends SwingWorker<Void, Void> {
        MindMapNode node;
        List<TitleLinkPair> documents;
        List<Integer> eventIDs;

        public RecommenderTask(MindMapNode node){
            this.node = node;
        }

        @Override
        protected Void doInBackground() throws Exception {

            String searchText = node.getText();

            searchText = replaceFileExtension(searchText);
            searchText = searchText.replace("(", " ");
            searchText = searchText.replace(")", " ");
            searchText = searchText.replace("or", " ");
            searchText = searchText.replace("-", " ");
            searchText = searchText.replace("+", " ");
            searchText = searchText.replace("$", " ");
            searchText = searchText.replace("site:", " ");
            searchText = searchText.replaceAll("[0-9]", " ");
            searchText = searchText.replace("_", " ");

            documents = SciPloreWebClient.getRecommendations(searchText);
            documents = getCleanedList(documents);
            documents = randomizeList();

            if(documents != null && documents.size()>=3){

                eventIDs = new ArrayList<Integer>();
                for(TitleLinkPair document : documents){
                    Integer id = SciPloreWebClient.sendRecommenderEvent(SciPloreUtils.EVENT_RANDOM_RECOMMENDATION, null, (documents.indexOf(document)+1), node.getText(), document);
                    eventIDs.add(id);
                }
            }

            return null;
        }

        /**
         * remove the file extensions, if there are any
         * @param searchText the terms for searching for recommended documents
         * @return the search text
         */
        private String replaceFileExtension(String searchText) {
            if(!searchText.contains(".")){  // no file extension as part of the search terms
                return searchText;
            }
            String fileExtension = searchText.substring(searchText.lastIndexOf("."));
            int extensionLength = fileExtension.substring(1).length();
            if(extensionLength==3 || extensionLength == 4){
                searchText = searchText.substring(0, searchText.lastIndexOf("."));
            }
            return searchText;
        }


        private List<TitleLinkPair> getCleanedList(List<TitleLinkPair> documents) {
            MindMapController mindMapController = (MindMapController) controller.getModeController();
            Set<String> cleanTitleSet = getCleanTitlesSet(mindMapController.getRootNode());

            List<TitleLinkPair> doubleEntries = new ArrayList<TitleLinkPair>();
            for(TitleLinkPair document : documents){
                if(cleanTitleSet.contains(generateCleanTitle(document.getTitle()))){
                    doubleEntries.add(document);
                }
            }
            documents.removeAll(doubleEntries);
            return documents;
        }


        private List<TitleLinkPair> randomizeList() {
            List<TitleLinkPair> result = new ArrayList<TitleLinkPair>();
            if(documents != null && documents.size() >= 3){
                if(documents.size() > 10){
                    List<TitleLinkPair> list1 = documents.subList(0, 10);
                    List<TitleLinkPair> list2 = documents.subList(10, documents.size());
                    Collections.shuffle(list1);
                    Collections.shuffle(list2);

                    result.add(list1.get(0));
                    result.add(list1.get(1));
                    result.add(list2.get(0));

                } else {
                    Collections.shuffle(documents);
                    result.add(documents.get(0));
                    result.add(documents.get(1));
                    result.add(documents.get(2));
                }

                Collections.shuffle(result);
                return result;
            }
            return null;
        }


        /**
         * gets all the clean titles from files connected with this mind map, taking child nodes into consideration
         * @param node the first node where to start (should be the map root)
         * @return a Set of all titles (in lower-case and without non alpha numeric characters) of files connected with this mind map
         */
        protected Set<String> getCleanTitlesSet(MindMapNode node){
            Set<String> result = new HashSet<String>();

            if(isLinkedToFile(node)){
                if(node.getLink() != null && !node.getLink().isEmpty()){
                    File linkedFile = SciPloreUtils.getFileFromLink(node);
                    String filename = getFileName(linkedFile);
                    if(filename != null){
                        result.add(generateCleanTitle(filename));
                    }
                    if(!node.getText().equalsIgnoreCase(linkedFile.getName())){
                        result.add(generateCleanTitle(node.getText()));
                    }

                    String bibtexTitle = getBibtexTitle(node);
                    if(bibtexTitle != null && !bibtexTitle.isEmpty()){
                        result.add(generateCleanTitle(bibtexTitle));
                    }
                }
            }
            List<MindMapNode> children = node.getChildren();
            for (MindMapNode child : children){
                result.addAll(getCleanTitlesSet(child));
            }
            return result;
        }


        private String getBibtexTitle(MindMapNode node) {
            if(node.getAttributeTableLength()>0){
                List keys = node.getAttributeKeyList();
                if(keys.contains("sellevo_reftitle")){
                    return node.getAttribute("sellevo_reftitle");
                }
            }
            return null;
        }


        /**
         * checks if a node is linked to a file
         *
         * @param node the node to check if connected with a file
         * @return true if there is a file connected, otherwise false
         */
        protected boolean isLinkedToFile(MindMapNode node) {
            String link = SciPloreUtils.getLink(node, controller);
            if(link == null){
                return false;
            }
            File file = SciPloreUtils.getFileFromLink(node);
            return file != null && file.exists() ;
        }


        /**
         * gets the filename without extension of a given file
         * @param  file the file to get the filename from
         * @return the filename, if there is one, otherwise null
         */
        private String getFileName(File file){
            if(file != null && file.exists()){
                String filename = file.getName();
                if(!filename.contains(".")){
                    return null;
                }
                filename = filename.substring(0, filename.lastIndexOf("."));
                return filename;
            }
            return null;
        }


        /**
        * removes all non alpha numeric characters from a string
        */
        public String generateCleanTitle(String title) {
            if (title == null) {
                return "";
            }
            title = title.toLowerCase().replaceAll("[^A-Za-z0-9]", "");

            if (title.length() > 1024) {
                title = title.substring(0, 1023);
            }
            return title;
        }


        @Override
        protected void done() {
            super.done();
            if(task != this){
                return;
            }
            setTitleLabelsWidth();
            if(documents != null && documents.size()>=3){
                labelFirstRecommTitleText = documents.get(0).getTitle();
                labelSecondRecommTitleText = documents.get(1).getTitle();
                labelThirdRecommTitleText =documents.get(2).getTitle();
                labelFirstRecommTitle.setText(getOptimalString(labelFirstRecommTitle, labelFirstRecommTitleText));
                labelSecondRecommTitle.setText(getOptimalString(labelSecondRecommTitle, labelSecondRecommTitleText));
                labelThirdRecommTitle.setText(getOptimalString(labelThirdRecommTitle, labelThirdRecommTitleText));
                labelFirstRecommLink = documents.get(0).getLink();
                labelSecondRecommLink = documents.get(1).getLink();
                labelThirdRecommLink = documents.get(2).getLink();
                recommEventIDs = eventIDs;
            }
            panelMain.updateUI();
            task = null;
        }
    }


















    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        panelMain = new JPanel();
        panelMain.setLayout(new BorderLayout(0, 0));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(6, 1, new Insets(0, 3, 0, 3), -1, -1));
        panelMain.add(panel1, BorderLayout.SOUTH);
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), null));
        panelRecommendations = new JPanel();
        panelRecommendations.setLayout(new BorderLayout(0, 0));
        panelRecommendations.setBackground(new Color(-1));
        panel1.add(panelRecommendations, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        panelRecommendations.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel2.setBackground(new Color(-1));
        panelRecommendations.add(panel2, BorderLayout.CENTER);
        labelSecondRecommTitle = new JLabel();
        labelSecondRecommTitle.setFont(new Font("SansSerif", labelSecondRecommTitle.getFont().getStyle(), 10));
        labelSecondRecommTitle.setForeground(new Color(-16776961));
        labelSecondRecommTitle.setText("");
        panel2.add(labelSecondRecommTitle, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null, 0, false));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel3.setBackground(new Color(-1));
        panelRecommendations.add(panel3, BorderLayout.NORTH);
        labelFirstRecommTitle = new JLabel();
        labelFirstRecommTitle.setFont(new Font("SansSerif", labelFirstRecommTitle.getFont().getStyle(), 10));
        labelFirstRecommTitle.setForeground(new Color(-16776961));
        labelFirstRecommTitle.setText("");
        panel3.add(labelFirstRecommTitle, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null, 0, false));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel4.setBackground(new Color(-1));
        panelRecommendations.add(panel4, BorderLayout.SOUTH);
        labelThirdRecommTitle = new JLabel();
        labelThirdRecommTitle.setFont(new Font("SansSerif", labelThirdRecommTitle.getFont().getStyle(), 10));
        labelThirdRecommTitle.setForeground(new Color(-16776961));
        labelThirdRecommTitle.setText("");
        panel4.add(labelThirdRecommTitle, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null, 0, false));
        labelHeader = new JLabel();
        labelHeader.setFont(new Font(labelHeader.getFont().getName(), Font.BOLD, 12));
        labelHeader.setText("These papers might be of interest");
        panel1.add(labelHeader, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        labelMoreInfo = new JLabel();
        labelMoreInfo.setFont(new Font(labelMoreInfo.getFont().getName(), labelMoreInfo.getFont().getStyle(), 11));
        labelMoreInfo.setForeground(new Color(-16776961));
        labelMoreInfo.setHorizontalAlignment(10);
        labelMoreInfo.setHorizontalTextPosition(10);
        this.$$$loadLabelText$$$(labelMoreInfo, ResourceBundle.getBundle("sellevo/Localization/sellevo").getString("more.information"));
        panel1.add(labelMoreInfo, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 3), null, null, 0, false));
        final Spacer spacer2 = new Spacer();
        panel1.add(spacer2, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 3), null, null, 0, false));
        panelWait = new JPanel();
        panelWait.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        panelWait.setBackground(new Color(-1));
        panel1.add(panelWait, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(-1, 90), new Dimension(-1, 90), null, 0, false));
        panelWait.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), null));
        labelWait = new JLabel();
        labelWait.setText("");
        panelWait.add(labelWait, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 90), new Dimension(-1, 90), null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panelMain;
    }
}
