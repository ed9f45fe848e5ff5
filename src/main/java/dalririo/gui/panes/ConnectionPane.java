/*
 * Builds the client panel that chooses a game server and a match, then launches it. The inner
 * holder classes are created as fields in declaration order, and init must then be called to lay
 * them out on a three-column GridBag grid. System properties supply the starting host, port, map
 * and team classes, and they decide whether the custom connection is preselected. The connect
 * button (or autorun) calls runMatchConnection. That method swaps the button for a progress bar
 * fed through the static progress method, starts a local server if chosen, and hands the field
 * values to a new MatchRunner.
 */
package dalririo.gui.panes;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import dalririo.common.Team;
import dalririo.engine.comm.LocalGameServer;
import dalririo.gui.MatchRunner;

public class ConnectionPane extends JPanel
{
    /**
     * Holds the hostname and port labels so the radio-button listeners can enable and disable them
     * together with their text fields.
     */
    class Labels
    {
        JLabel hostname = new JLabel("Hostname:");
        JLabel port = new JLabel("Port:");

        public Labels()
        {
            // Hostname and port stay editable only when either dalririo.serverHost or
            // dalririo.serverPort was set as a system property; otherwise the local-server
            // defaults apply.
            if (!customConnection())
            {
                hostname.disable();
                port.disable();
            }
        }
    }

    /**
     * Field initializers run in declaration order: labels, buttons, menus, textFields, panels. The
     * button listeners read textFields only when clicked, after every field exists.
     */
    Labels labels = new Labels();

    /**
     * The ButtonGroup makes the two server modes mutually exclusive. The starting selection
     * mirrors customConnection, so it agrees with which fields Labels and TextFields disabled.
     */
    class Buttons
    {
        JButton connect = new JButton("Run Match!");
        JRadioButton localServer = new JRadioButton("Start Local Dalririo Server");
        JRadioButton remoteServer = new JRadioButton("Custom Connection");
        public Buttons()
        {
            ButtonGroup group = new ButtonGroup();
            group.add(localServer);
            group.add(remoteServer);
            if (customConnection())
            {
                localServer.setSelected(false);
                remoteServer.setSelected(true);
            }
            else
            {
                localServer.setSelected(true);
                remoteServer.setSelected(false);
            }
            // Choosing the local server resets hostname and port to localhost and 6370 and locks
            // them, matching the defaults TextFields falls back to.
            localServer.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            textFields.hostname.setText("localhost");
                            textFields.hostname.disable();
                            textFields.port.setText("6370");
                            textFields.port.disable();
                            labels.hostname.disable();
                            labels.port.disable();
                            repaint();
                        }
                    });
            // Choosing the custom connection only unlocks the fields, so whatever text they hold,
            // including the reset local values, is the starting point.
            remoteServer.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            textFields.hostname.enable();
                            textFields.port.enable();
                            labels.hostname.enable();
                            labels.port.enable();
                            repaint();
                        }
                    });
            connect.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            runMatchConnection();
                        }
                    });
        }
    }

    Buttons buttons = new Buttons();

    /**
     * Makes the run button the root pane's default button so Enter starts the match. getRootPane
     * is null until this pane sits inside a window, so call this only after the pane is added.
     */
    public void focusOnConnect()
    {
        getRootPane().setDefaultButton(buttons.connect);
    }

    class Menus
    {
        JarChooserMenu menuA = new JarChooserMenu(ConnectionPane.this,"A");
        JarChooserMenu menuB = new JarChooserMenu(ConnectionPane.this,"B");
    }

    Menus menus = new Menus();

    /**
     * Each field starts from its system property or the shown default. runMatchConnection reads
     * the texts as they stand when the match starts.
     */
    class TextFields
    {
        JTextField hostname = new JTextField(System.getProperty("dalririo.serverHost","localhost"));
        JTextField port = new JTextField(System.getProperty("dalririo.serverPort","6370"));
        JTextField mapName = new JTextField(System.getProperty("dalririo.map","example1.map"));
        JTextField mainA = new JTextField(System.getProperty("dalririo.teamA","altevan.RobotPlayer"));
        JTextField mainB = new JTextField(System.getProperty("dalririo.teamB","testplayers.defense.RobotPlayer"));

        public TextFields()
        {
            if (!customConnection())
            {
                hostname.disable();
                port.disable();
            }
        }
    }

    TextFields textFields = new TextFields();

    /**
     * Host and port are checked separately, so setting only dalririo.serverPort still counts as a
     * custom connection.
     */
    boolean customConnection()
    {
        return ((System.getProperty("dalririo.serverHost") != null) ||
                (System.getProperty("dalririo.serverPort") != null));
    }

    /**
     * The TeamsPanel gets this pane as owner so its pickers can reuse the GridBag helpers, and the
     * Panels constructor runs its init at once.
     */
    class Panels
    {
        JPanel serverInfo = new JPanel();
        JPanel matchInfo = new JPanel();
        JPanel status = new JPanel();
        TeamsPanel teams = new TeamsPanel(ConnectionPane.this);

        public Panels()
        {
            teams.init();
        }
    }

    Panels panels = new Panels();

    /**
     * The row counter goes up once per call, so rows appear in call order and a new row only needs
     * a new call at the right place.
     */
    public void init()
    {
        setBorder(new TitledBorder("Dalririo Client"));
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        int row = 0;
        addGBLRow1(this,row++,new JLabel("Server"),GridBagConstraints.NONE,GridBagConstraints.LINE_START);
        addGBLRow1(this,row++,new JSeparator(),GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
        addGBLRow1(this,row++,buttons.localServer,GridBagConstraints.NONE,GridBagConstraints.LINE_START);
        addGBLRow1(this,row++,buttons.remoteServer,GridBagConstraints.NONE,GridBagConstraints.LINE_START);
        addGBLRow2(this,row++,labels.hostname,textFields.hostname);
        addGBLRow2(this,row++,labels.port,textFields.port);
        addGBLRow1(this,row++,new JLabel("Match"),GridBagConstraints.NONE,GridBagConstraints.LINE_START);
        addGBLRow1(this,row++,new JSeparator(),GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
        addGBLRow2(this,row++,new JLabel("Map:"),textFields.mapName);
        addGBLRow2(this,row++,new JLabel("Team A:"),textFields.mainA);
        addGBLRow2(this,row++,new JLabel("Team B:"),textFields.mainB);
        addGBLRow1(this,row++,new JSeparator(),GridBagConstraints.BOTH,GridBagConstraints.CENTER);
        // The status panel stacks vertically, so runMatchConnection can replace the button with a
        // progress bar in the same slot.
        panels.status.setLayout(new BoxLayout(panels.status,BoxLayout.Y_AXIS));
        panels.status.add(buttons.connect);
        addGBLRow1(this,row++,panels.status,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
        // With dalririo.autorun=true the match starts as soon as layout finishes, without a
        // click.
        if ((System.getProperty("dalririo.autorun") != null) && (System.getProperty("dalririo.autorun").equals("true")))
            runMatchConnection();

    }

    /**
     * Places the two team pickers side by side in columns 0 and 2 of one row, with a "vs." label
     * between them.
     */
    static class TeamsPanel extends JPanel
    {
        TeamPickerPanel pickerA;
        TeamPickerPanel pickerB;
        private final ConnectionPane owner;

        public TeamsPanel(final ConnectionPane owner)
        {
            this.owner = owner;
            pickerA = new TeamPickerPanel(this.owner,Team.A);
            pickerB = new TeamPickerPanel(this.owner,Team.B);
        }

        public void init()
        {
            GridBagLayout gbl = new GridBagLayout();
            setLayout(gbl);
            // The pickers lay out their own contents before being added here.
            pickerA.init();
            pickerB.init();
            owner.addGBL(this,pickerA,0,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.CENTER);
            owner.addGBL(this,new JLabel("vs."),1,0,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
            owner.addGBL(this,pickerB,2,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.CENTER);
        }

        /**
         * Any team other than Team.A, including null, reads pickerB.
         */
        public String getMainClass(Team team)
        {
            return (team == Team.A ? pickerA.getMainClass() : pickerB.getMainClass());
        }
    }

    /**
     * One team's box: a 20-column main-class field seeded per team, plus a grouped pair of radio
     * buttons with the server-classpath option preselected.
     */
    static class TeamPickerPanel extends JPanel
    {
        Team _team;
        String _teamstr;
        JTextField _mainClass;
        JRadioButton _serverButton;
        JRadioButton _jarButton;
        private final ConnectionPane owner;

        public TeamPickerPanel(final ConnectionPane owner,Team team)
        {
            this.owner = owner;
            _team = team;
            if (_team == Team.A)
            {
                _teamstr = "A";
                _mainClass = new JTextField("flagplayers.flagplayer.RobotPlayer", 20);
            }
            else
            {
                _teamstr = "B";
                _mainClass = new JTextField("flagplayers.megatron.RobotPlayer", 20);
            }
            _serverButton = new JRadioButton("In Server CLASSPATH");
            _jarButton = new JRadioButton("Local JAR File:");
            ButtonGroup group = new ButtonGroup();
            group.add(_serverButton);
            group.add(_jarButton);
            _serverButton.setSelected(true);
            _jarButton.setSelected(false);
        }

        public void init()
        {
            // The border title comes from the team letter, and the main-class field takes one
            // full-width row.
            setBorder(new TitledBorder("Team " + _teamstr));
            GridBagLayout gbl = new GridBagLayout();
            setLayout(gbl);
            int row = 0;
            owner.addGBLRow1(this,row++,_mainClass,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
        }

        public String getMainClass()
        {
            return _mainClass.getText();
        }
    }

    /**
     * Spans all three columns that addGBLRow2 uses, so headers and separators line up with the
     * label-and-field rows.
     */
    void addGBLRow1(JPanel panel, int row, JComponent comp, int fill, int anchor)
    {
        addGBL(panel, comp, 0, row, 3, 1, fill, anchor);
    }

    /**
     * Column 0 holds a 30-pixel-wide empty panel that indents the row. Column 1 holds the
     * right-aligned label, and column 2 the field, which stretches horizontally.
     */
    void addGBLRow2(JPanel panel, int row, JComponent label, JComponent field)
    {
        JPanel filler = new JPanel();
        filler.setPreferredSize(new Dimension(30, filler.getPreferredSize().height));
        addGBL(panel, filler, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER);
        addGBL(panel, label, 1, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.LINE_END);
        addGBL(panel, field, 2, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);
    }

    /**
     * Every cell gets 3 pixels of internal padding and a 3-pixel margin on each side. Weights keep
     * their GridBagConstraints defaults.
     */
    void addGBL(JPanel pane, JComponent component,int gridx, int gridy, int width, int height, int fill, int anchor)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.ipadx = 3;
        gbc.ipady = 3;
        gbc.insets = new Insets(3,3,3,3);
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        gbc.fill = fill;
        gbc.anchor = anchor;
        pane.add(component, gbc);
    }

    void runMatchConnection()
    {
        // Integer.parseInt throws NumberFormatException when the port text is not a whole number,
        // before the connect button is taken away, so the user can mend it and run again.
        int port = Integer.parseInt(textFields.port.getText());

        // The bar replaces whatever the status panel held, such as the run button. Its range is 0
        // to 8, and the step counter restarts at 0 so this run's messages count from the left end.
        panels.status.removeAll();
        _progressBar = new JProgressBar(0,8);
        _nextProgressValue = 0;
        _progressBar.setStringPainted(true);
        _progressBar.setIndeterminate(false);
        panels.status.add(_progressBar);
        revalidate();

        // For a local server, the loop waits until the server reports "Listening on port" before
        // the MatchRunner is created, so the runner connects only once the server accepts.
        if (buttons.localServer.isSelected())
        {
            progress("Starting Local GameServer...");
            LocalGameServer localGS = new LocalGameServer();
            localGS.start();
            while (!localGS.getStatus().equals("Listening on port"))
                continue;
        }
        else
        {
            progress("Connecting to Remote GameServer...");
        }

        // Host, port, map and both team class names are taken from the fields at this moment.
        // Later edits do not reach a running match.
        MatchRunner runner = new MatchRunner(textFields.hostname.getText(), port, textFields.mapName.getText(), textFields.mainA.getText(), textFields.mainB.getText());
        runner.start();
    }

    /**
     * Shared by every instance. It is null until the first run, so progress calls before then do
     * nothing, and each run installs a fresh bar.
     */
    private static JProgressBar _progressBar = null;

    /**
     * Shows the message at the current step, echoes it to standard output, then advances the step.
     * After a run starts, the first message sits at 0 and prints "[0] Starting Local
     * GameServer...", and the next uses 1. Synchronizing on the class keeps value, text and
     * counter updates together.
     */
    public static synchronized void progress(String message)
    {
        if (_progressBar != null)
        {
            _progressBar.setValue(_nextProgressValue);
            _progressBar.setString(message);
            System.out.println("[" + _nextProgressValue + "] " + message);
            _nextProgressValue++;
        }
    }

    /**
     * Next value for the bar. runMatchConnection resets it to 0.
     */
    private static int _nextProgressValue = 0;

    static class JarChooserMenu extends JLabel             // super class is arbitrary; do whatever makes this look right
    {
        private final ConnectionPane owner;

        public JarChooserMenu(ConnectionPane owner, String team)
        {
            super("[drop down for team" + team + " here]");
            this.owner = owner;
        }
    }

    /**
     * Swing file-chooser filter. Directories always pass so the user can browse, and regular files
     * pass when their name ends with a registered extension.
     */
    static class JFileFilter extends FileFilter
    {
        protected String description;
        protected ArrayList exts;
        private final ConnectionPane owner;

        JFileFilter(final ConnectionPane owner)
        {
            this.owner = owner;
            exts = new ArrayList();
        }

        /**
         * Extensions are stored lowercased, and accept lowercases the file name, so matching
         * ignores case: after addType(".jar"), "Team.JAR" is accepted.
         */
        public void addType(String type)
        {
            exts.add(type.toLowerCase());
        }

        /**
         * With no types added, only directories pass. The check is a plain suffix test, so
         * addType("jar") would also accept a file named "myjar".
         */
        public boolean accept(File file)
        {
            if (file.isDirectory())
                return true;
            else if (file.isFile())
                for (Iterator it = exts.iterator(); it.hasNext();)
                    if (file.getName().toLowerCase().endsWith((String)it.next()))
                        return true;
            return false;
        }

        public void setDescription(String text)
        {
            description = text;
        }

        public String getDescription()
        {
            return description;
        }
    }

}
