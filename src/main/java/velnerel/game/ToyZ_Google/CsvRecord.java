package velnerel.game.ToyZ_Google;

final class CsvRecord {
	int intValue0;
	String label = "";
	int intValue2;
	int intValue3;
	int intValue4;
	int intValue5;

	/**
	 * Reads six fields separated by commas, with the last one ending at "|", as in
	 * "5,Name,1,2,3,4|". Every field except the label passes through Crypt.scale.
	 */
	public final void parseLine(String line) {
		int field = 0;

		while (field < 6) {
			int comma = line.indexOf(",");
			int end = comma;
			if (comma == -1) {
				end = line.indexOf("|");
			}

			String token = line.substring(0, end);
			switch (field) {
			case 0:
				this.intValue0 = Crypt.scale(Integer.parseInt(token));
				break;
			case 1:
				this.label = token;
				break;
			case 2:
				this.intValue2 = Crypt.scale(Integer.parseInt(token));
				break;
			case 3:
				this.intValue3 = Crypt.scale(Integer.parseInt(token));
				break;
			case 4:
				this.intValue4 = Crypt.scale(Integer.parseInt(token));
				break;
			case 5:
				this.intValue5 = Crypt.scale(Integer.parseInt(token));
			}

			line = line.substring(end + 1);
			++field;
		}

	}
}
