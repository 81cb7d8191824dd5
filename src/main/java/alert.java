/*
 * Shows a small warning window with one of two fixed messages and an OK button; disp1 or disp2
 * fills and shows it, and OK empties and hides it so the next call can fill it again.
 */
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class alert extends Frame implements ActionListener
{
	Label l1=new Label("Possibility of intruder and Packets dropped");
    Label l2=new Label("confirmation of intruder since same msg to same destination");
    Button b1=new Button("OK");
	alert()
	{
		setSize(600,100);
		setLayout(new FlowLayout());
	}
	public void disp1()
    {
		add(l1);
		add(b1);
		b1.removeActionListener(this);
		b1.addActionListener(this);
		setVisible(true);
    }
    public void disp2()
    {
		// Takes out the first message and the button so the second message comes before the
		// button.
		remove(l1);remove(b1);
		add(l2);
		add(b1);
		// Here and in disp1 the listener is taken off before it is added, so one OK click runs
		// actionPerformed once.
		b1.removeActionListener(this);
		b1.addActionListener(this);
		setVisible(true);
    }
	public void actionPerformed(ActionEvent ae)
    {
		System.out.println("hai");
		String s1=ae.getActionCommand();
		if(s1.equals("OK"))
		{
			remove(l1);
			remove(l2);
			remove(b1);
			setVisible(false);
		}           
    }
}
